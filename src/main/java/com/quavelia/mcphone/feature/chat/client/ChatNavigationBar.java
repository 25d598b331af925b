/*
 * Draws a four-column navigation bar and maps left clicks back to pages. render stores the bar's
 * rectangle, so click returns a page only after render has run since the last clear. The third
 * column is drawn but matches no Page, so clicks there return null.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class ChatNavigationBar {
    enum Page {
        CHATS(0), CONTACTS(1), PROFILE(3);

        /**
         * Index into KEYS and ICONS; PROFILE uses 3 because index 2 has no page.
         */
        final int column;

        Page(int column) {
            this.column = column;
        }
    }

    private static final String[] KEYS = {"chats", "contacts", "discover", "profile"};
    private static final ChatUi.Icon[] ICONS = {ChatUi.Icon.CHAT, ChatUi.Icon.CONTACTS, ChatUi.Icon.DISCOVER, ChatUi.Icon.PROFILE};
    private ChatLayout.Rect bounds;

    void clear() {
        bounds = null;
    }

    Page click(double mx, double my, int button) {
        if (button != 0 || bounds == null || !bounds.contains(mx, my)) {
            return null;
        }
        int column = 0;
        // Same integer boundaries as render, so hit areas match drawn columns; with x=0, w=100 the
        // boundaries are 25, 50 and 75, and mx=60 stops at column 2, giving null.
        while (column < 3 && mx >= bounds.x() + bounds.width() * (column + 1) / 4) {
            column++;
        }
        // column 2 (discover) has no page
        return switch (column) {
            case 0 -> Page.CHATS;
            case 1 -> Page.CONTACTS;
            case 3 -> Page.PROFILE;
            default -> null;
        };
    }

    void render(GuiGraphics g, Font font, int x, int y, int w, Page active) {
        bounds = new ChatLayout.Rect(x, y, w, 18);
        ChatUi.glass(g, ChatGlass.Surface.NAVIGATION, x, y, w, 18, false);
        for (int i = 0; i < KEYS.length; i++) {
            int start = x + w * i / 4;
            int end = x + w * (i + 1) / 4;
            float cx = (start + end) / 2.0f;
            // The active column takes the accent colour; otherwise the page-less third column is
            // dimmed.
            int tint = i == active.column ? ChatUi.accent() : i == 2 ? FontPalette.dim() : FontPalette.body();
            ChatUi.centeredIcon(g, ICONS[i], cx, y + 2, tint);
            String label = ChatUi.truncate(font, Component.translatable("mcphone.chat.layout." + KEYS[i]).getString(),
                    end - start - 2, 0.45f);
            ChatUi.buttonText(g, font, label, cx, y + 12 + 2, 0.45f, tint);
            if (i == active.column) {
                // The underline is capped at 16 pixels and shrinks in narrow columns, drawn on the
                // bar's bottom pixel row.
                int lineWidth = Math.min(16, end - start - 4);
                int lineX = Math.round(cx - lineWidth / 2.0f);
                g.fill(lineX, y + 18 - 1, lineX + lineWidth, y + 18, tint);
            }
        }
    }
}
