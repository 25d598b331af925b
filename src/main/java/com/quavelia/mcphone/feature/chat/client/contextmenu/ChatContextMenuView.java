/*
 * Keeps a popup menu's open state and anchor between frames. render lays out and paints the
 * entries and records the rectangles of enabled rows, so that hitIndex resolves a later click
 * against what was last drawn. Opening or dismissing clears those rectangles, so clicks miss until
 * the next render.
 */
package com.quavelia.mcphone.feature.chat.client.contextmenu;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.feature.chat.client.ChatLayout;
import com.quavelia.mcphone.feature.chat.client.ChatUi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A small menu of icon and label entries, anchored by its top-right corner (or its bottom-right
 * corner when it does not fit below), kept inside the drawing area.
 */
public final class ChatContextMenuView {
    /**
     * Maps each menu icon onto a ChatUi mask; ChatMessageMenu looks these constants up by
     * ChatMessageAction name.
     */
    public enum Icon {
        CREATE_GROUP(ChatUi.Icon.CONTACTS), ADD_CONTACT(ChatUi.Icon.ADD_CONTACT), COPY(ChatUi.Icon.COPY),
        FAVORITE(ChatUi.Icon.STAR), DELETE(ChatUi.Icon.DELETE), REPLY(ChatUi.Icon.REPLY);

        private final ChatUi.Icon glyph;

        Icon(ChatUi.Icon glyph) { this.glyph = glyph; }
    }

    public record Entry(String key, Icon icon, boolean enabled) {}

    @FunctionalInterface public interface Painter {
        void paint(GuiGraphics g, int x, int y, int width, int height);
    }

    private static final int ROW = 14;
    private boolean open;
    private int anchorX;
    private int anchorY;
    /**
     * One entry per rendered row, null for disabled rows, so indices stay aligned with the entries
     * list.
     */
    private List<ChatLayout.Rect> hits = List.of();

    public boolean isOpen() { return open; }

    /** Closes the menu; true when it was open. */
    public boolean dismiss() {
        boolean was = open;
        open = false;
        hits = List.of();
        return was;
    }

    public void open(int anchorX, int anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        open = true;
        // Rectangles from a previous opening are dropped, so a click before the next render cannot
        // hit a stale row.
        hits = List.of();
    }

    /** Index of the enabled entry under the pointer at the last render, or -1. */
    public int hitIndex(double x, double y) {
        for (int i = 0; i < hits.size(); i++) {
            ChatLayout.Rect r = hits.get(i);
            if (r != null && r.contains(x, y)) return i;
        }
        return -1;
    }

    public void render(GuiGraphics g, Font font, int areaX, int areaY, int areaW, int areaH,
                       int mx, int my, List<Entry> entries, Painter background) {
        if (!open) return;
        // Width is the widest label at 0.6 scale plus 20 for icon and padding, at least 48 and
        // never more than the area. Height adds 2 pixels above and below the 14-pixel rows.
        int width = 48;
        for (Entry e : entries) width = Math.max(width, ChatUi.width(font, Component.translatable(e.key()).getString(), 0.6F) + 20);
        width = Math.min(width, areaW);
        int height = entries.size() * ROW + 4;
        // The right edge sits on anchorX, clamped into the area, e.g. area 0 to 100, anchor 30 and
        // width 48 give min(-18, 52) = -18, lifted to 0.
        int px = Math.max(areaX, Math.min(anchorX - width, areaX + areaW - width));
        // Opens downward when it fits, else upward, then clamps so the menu stays inside
        // vertically.
        int py = anchorY + height <= areaY + areaH ? anchorY : anchorY - height;
        py = Math.max(areaY, Math.min(py, areaY + areaH - height));
        background.paint(g, px, py, width, height);
        List<ChatLayout.Rect> next = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int y = py + 2 + i * ROW;
            ChatLayout.Rect row = new ChatLayout.Rect(px, y, width, ROW);
            boolean hot = e.enabled() && row.contains(mx, my);
            if (hot) g.fill(px + 1, y, px + width - 1, y + ROW, 0x30FFFFFF);
            int color = !e.enabled() ? FontPalette.dim() : hot ? ChatUi.accent() : FontPalette.body();
            // A 7-pixel icon at y + 3.5 leaves 3.5 pixels above and below inside the 14-pixel row.
            ChatUi.sizedIcon(g, e.icon().glyph, px + 4, y + 3.5F, 7, color);
            ChatUi.label(g, font, ChatUi.truncate(font, Component.translatable(e.key()).getString(), width - 18, 0.6F),
                    px + 15, y + ROW / 2.0F, 0.6F, color);
            next.add(e.enabled() ? row : null);
        }
        hits = next;
    }
}
