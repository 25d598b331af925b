/*
 * Shared drawing helpers for the profile pages: translation lookup under the chat profile key
 * prefix, glass card rows with a forward arrow, buttons, and icons. icon draws from the phone skin
 * texture and falls back to simple filled shapes when the skin does not draw.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.PhoneSkin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class ChatProfileUi {
    /**
     * Declaration order is the home page row order that ChatProfile relies on. inkSpan is the
     * glyph's width in the 96x96 skin element and inkCenterY its vertical centre there.
     */
    enum Icon {
        FAVORITE("favorites", PhoneSkin.Element.CHAT_FAVORITE, 72, 48),
        GITHUB("github", PhoneSkin.Element.CHAT_GITHUB, 96, 48),
        SPONSOR("sponsor", PhoneSkin.Element.CHAT_SPONSOR, 80, 47),
        SETTINGS("settings", PhoneSkin.Element.CHAT_SETTINGS, 78, 48);

        final String label;
        final PhoneSkin.Element element;
        final int inkSpan;
        final int inkCenterY;
        Icon(String label, PhoneSkin.Element element, int inkSpan, int inkCenterY) {
            this.label = label;
            this.element = element;
            this.inkSpan = inkSpan;
            this.inkCenterY = inkCenterY;
        }
    }

    static String tr(String key) {
        // Component.translatable shows the key itself when no translation exists.
        return Component.translatable("mcphone.chat.profile." + key).getString();
    }

    static void row(GuiGraphics g, Font font, ChatLayout.Rect b, String text, Icon icon, int mx, int my) {
        ChatUi.glass(g, ChatGlass.Surface.CARD, b.x(), b.y(), b.width(), b.height(), b.contains(mx, my));
        float centerY = b.y() + b.height() / 2.0F;
        if (icon != null) icon(g, icon, b.x() + 5, centerY - 4.0F, FontPalette.body());
        // The text width reserves 20 px without an icon and 31 px with one, because the text then
        // starts at x+18 instead of x+5.
        ChatUi.label(g, font, ChatUi.truncate(font, text, b.width() - (icon == null ? 20 : 31), 0.75F),
                b.x() + (icon == null ? 5 : 18), centerY, 0.75F, FontPalette.body());
        ChatUi.forwardIcon(g, b.x() + b.width() - 7, centerY, 5, FontPalette.subtle());
    }

    static void button(GuiGraphics g, Font font, ChatLayout.Rect b, String text, int mx, int my, int color) {
        ChatUi.glass(g, ChatGlass.Surface.BUTTON, b.x(), b.y(), b.width(), b.height(), b.contains(mx, my));
        ChatUi.buttonText(g, font, ChatUi.truncate(font, text, b.width() - 6, 0.75F),
                b.x() + b.width() / 2.0F, b.y() + b.height() / 2.0F, 0.75F, color);
    }

    static void icon(GuiGraphics g, Icon icon, float x, float y, int color) {
        g.pose().pushPose();
        try {
            // Scales the glyph's inkSpan to 8 px; FAVORITE gives 8/72 ≈ 0.111, so skin x 48 lands
            // 48×0.111 ≈ 5.33 left of x+4, the centre of the 8x8 box.
            float scale = 8.0F / icon.inkSpan;
            g.pose().translate(x + 4.0F - 48.0F * scale, y + 4.0F - icon.inkCenterY * scale, 0.0F);
            g.pose().scale(scale, scale, 1.0F);
            // The ARGB colour is unpacked into a tint; the finally resets it to white so later
            // draws are not tinted.
            g.setColor((color >>> 16 & 0xFF) / 255.0F, (color >>> 8 & 0xFF) / 255.0F,
                    (color & 0xFF) / 255.0F, (color >>> 24 & 0xFF) / 255.0F);
            try {
                // Returning here still pops the pose through the outer finally; the fallback below
                // runs only when the skin draw reports false.
                if (PhoneSkin.draw(g, icon.element, 0, 0, 96, 96)) return;
            } finally {
                g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }
        } finally {
            g.pose().popPose();
        }
        // Skin texture unavailable: draw a simple block icon on a 24x24 grid instead
        g.pose().pushPose();
        try {
            g.pose().translate(x, y, 0.0F);
            // One grid unit becomes a third of a pixel, so the 24-unit grid fills the same 8x8
            // box.
            g.pose().scale(8.0F / 24.0F, 8.0F / 24.0F, 1.0F);
            switch (icon) {
                case FAVORITE -> {
                    g.renderOutline(5, 3, 14, 17, color);
                    g.fill(8, 14, 16, 16, color);
                    g.fill(5, 20, 7, 22, color);
                    g.fill(17, 20, 19, 22, color);
                }
                case GITHUB -> {
                    g.fill(5, 6, 19, 17, color); g.fill(5, 3, 9, 6, color); g.fill(15, 3, 19, 6, color);
                    g.fill(10, 17, 14, 22, color); g.fill(2, 15, 5, 17, color); g.fill(4, 17, 10, 19, color);
                }
                case SPONSOR -> {
                    g.fill(3, 6, 10, 13, color); g.fill(14, 6, 21, 13, color);
                    g.fill(9, 8, 15, 19, color); g.fill(5, 12, 19, 16, color);
                    g.fill(9, 16, 15, 20, color); g.fill(11, 20, 13, 22, color);
                }
                case SETTINGS -> {
                    g.renderOutline(5, 5, 14, 14, color); g.renderOutline(9, 9, 6, 6, color);
                    g.fill(10, 2, 14, 5, color); g.fill(10, 19, 14, 22, color);
                    g.fill(2, 10, 5, 14, color); g.fill(19, 10, 22, 14, color);
                }
            }
        } finally {
            g.pose().popPose();
        }
    }
}
