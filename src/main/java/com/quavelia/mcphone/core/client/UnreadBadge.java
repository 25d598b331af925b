package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.api.client.app.IPhoneApp;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** The red unread count drawn on an app icon's corner. */
public final class UnreadBadge {
    private static final int HEIGHT = 9;

    private UnreadBadge() {}

    public static int count(IPhoneApp app) {
        return Math.max(0, app.unreadCount());
    }

    public static int width(Font font, String text) {
        return Math.max(HEIGHT, font.width(text) + 4);
    }

    /** Draws the badge with its top-left corner at x, y. */
    public static void draw(GuiGraphics g, Font font, String text, int x, int y) {
        int w = width(font, text);
        g.fill(x + 1, y, x + w - 1, y + HEIGHT, 0xFFE5484D);
        g.fill(x, y + 1, x + w, y + HEIGHT - 1, 0xFFE5484D);
        g.drawString(font, text, x + (w - font.width(text) + 1) / 2, y + 1, 0xFFFFFFFF, false);
    }
}
