/*
 * Shows the chat home screen's context menu with two fixed entries, create group and add contact,
 * and maps a click to one of them. open records the anchor point and opens the shared menu view
 * there. render reopens the menu when the anchor moves and draws a glass panel, adding a small
 * arrow above it when the panel sits right below the anchor. choose always closes the menu.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.feature.chat.client.contextmenu.ChatContextMenuView;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Context menu of the chat home screen, drawn with a small arrow toward its anchor. */
final class ChatHomeMenu {
    enum Action { CREATE_GROUP, ADD_CONTACT }
    /**
     * Order matters: choose maps hit index 0 to CREATE_GROUP and 1 to ADD_CONTACT.
     */
    private static final List<ChatContextMenuView.Entry> ENTRIES = List.of(
            new ChatContextMenuView.Entry("mcphone.chat.home_menu.create_group",
                    ChatContextMenuView.Icon.CREATE_GROUP, true),
            new ChatContextMenuView.Entry("mcphone.chat.home_menu.add_contact",
                    ChatContextMenuView.Icon.ADD_CONTACT, true));
    private final ChatContextMenuView view = new ChatContextMenuView();
    private int anchorX;
    private int anchorY;
    boolean isOpen() { return view.isOpen(); }
    boolean dismiss() { return view.dismiss(); }
    void open(int right, int bottom) {
        anchorX = right;
        anchorY = bottom;
        view.open(right, bottom);
    }

    Action choose(double x, double y, int button) {
        // A button other than left maps to -1, so it chooses nothing but still closes the menu.
        Action action = switch (button == 0 ? view.hitIndex(x, y) : -1) {
            case 0 -> Action.CREATE_GROUP;
            case 1 -> Action.ADD_CONTACT;
            default -> null;
        };
        dismiss();
        return action;
    }
    void render(GuiGraphics g, Font font, int x, int y, int width, int height,
            int right, int bottom, int mx, int my) {
        if (!isOpen()) return;
        // The anchor moving, such as after a resize, reopens the view at the new point.
        if (anchorX != right || anchorY != bottom) open(right, bottom);
        view.render(g, font, x, y, width, height, mx, my, ENTRIES,
                (graphics, px, py, pw, ph) -> {
                    ChatUi.glass(graphics, ChatGlass.Surface.MENU, px, py, pw, ph, false);
                    // The tip tracks the anchor's right edge minus 5 but stays 5 pixels inside the
                    // panel: px 10, pw 80 and right 60 give 55.
                    int tip = Math.max(px + 5, Math.min(right - 5, px + pw - 5));
                    // The arrow is drawn only when the panel top meets the anchor's bottom and 3
                    // pixels of room remain above it.
                    if (py == bottom && py - 3 >= y) {
                        // The arrow uses the top color of the menu's glass so it joins the panel.
                        int color = ChatGlass.palette(ChatGlass.Surface.MENU,
                                FontPalette.current().darkText(), false).top();
                        // Three widening rows form the arrow above the menu's top edge.
                        for (int i = 0; i < 3; i++) {
                            graphics.fill(tip - i, py - 3 + i, tip + i + 1, py - 2 + i, color);
                        }
                    }
                });
    }
}
