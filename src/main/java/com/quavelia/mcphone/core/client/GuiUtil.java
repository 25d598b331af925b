package com.quavelia.mcphone.core.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Drawing helpers shared by the phone's pages (PhoneGraphics is a GuiGraphics). */
public final class GuiUtil {
    private static final String ELLIPSIS = "...";

    private GuiUtil() {}

    /** Clips drawing to the box between the corners (x1, y1) and (x2, y2). */
    public static void enableScissor(GuiGraphics g, int x1, int y1, int x2, int y2) {
        g.enableScissor(x1, y1, x2, y2);
    }

    public static void disableScissor(GuiGraphics g) {
        g.disableScissor();
    }

    /** Draws the whole texW by texH texture stretched into w by h. */
    public static void drawTexture(GuiGraphics g, ResourceLocation texture, int x, int y, int w, int h, int texW, int texH) {
        g.blit(texture, x, y, w, h, 0, 0, texW, texH, texW, texH);
    }

    /**
     * Nine-slice draw of a texture made at designW by designH times a scale: the corners keep
     * corner design pixels on screen at any size, the edges and centre stretch.
     */
    public static void drawNineSliceScaled(GuiGraphics g, ResourceLocation texture, int x, int y, int w, int h,
                                           int texW, int texH, int designW, int designH, int corner) {
        int c = Math.min(corner, Math.min(w, h) / 2);
        int cu = corner * texW / designW;
        int cv = corner * texH / designH;
        int[] xs = {x, x + c, x + w - c, x + w};
        int[] ys = {y, y + c, y + h - c, y + h};
        int[] us = {0, cu, texW - cu, texW};
        int[] vs = {0, cv, texH - cv, texH};
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                int dw = xs[column + 1] - xs[column];
                int dh = ys[row + 1] - ys[row];
                if (dw <= 0 || dh <= 0) continue;
                g.blit(texture, xs[column], ys[row], dw, dh, us[column], vs[row],
                        us[column + 1] - us[column], vs[row + 1] - vs[row], texW, texH);
            }
        }
    }

    /** The text as it fits maxWidth, cut with an ellipsis when too long; "" when nothing fits. */
    public static String truncate(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) return text;
        int room = maxWidth - font.width(ELLIPSIS);
        return room <= 0 ? "" : font.plainSubstrByWidth(text, room) + ELLIPSIS;
    }

    /** An app's name centred under its icon at the given scale, cut to maxWidth screen pixels. */
    public static void drawIconLabel(GuiGraphics g, Font font, String name, int iconX, int iconY, int iconSize,
                                     int maxWidth, float scale, int color, boolean shadow) {
        String text = truncate(font, name, (int) (maxWidth / scale));
        g.pose().pushPose();
        g.pose().translate(iconX + iconSize / 2F - font.width(text) * scale / 2F, iconY + iconSize + 2, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, color, shadow);
        g.pose().popPose();
    }
}
