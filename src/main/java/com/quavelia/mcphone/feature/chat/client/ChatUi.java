/*
 * Drawing primitives shared by the chat screens, all on GuiGraphics. Scaled text is drawn by
 * pushing a translate and a scale onto the pose stack, and the measuring and truncating helpers
 * apply the same scale. Two-tone glass panels take their colours from ChatGlass and the current
 * FontPalette, and icons are rendered from 9×9 character masks as filled rectangles. Label and
 * button text are centred vertically through ChatLayout.labelTop.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.PhoneSkin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.FormattedCharSequence;

/** Drawing helpers of the chat app: scaled text, glass surfaces and 9×9 pixel icons. */
public final class ChatUi {
    private ChatUi() {}

    /** Icons as 9×9 pixel masks, '#' drawn. */
    public enum Icon {
        ADD("    #    ", "    #    ", "    #    ", "    #    ", "#########", "    #    ", "    #    ", "    #    ", "    #    "),
        ADD_CONTACT("  ###    ", " #   #   ", " #   #   ", "  ###    ", "       # ", " ##### # ", "#     ###", "#      # ", "#######  "),
        BACK("     #   ", "    #    ", "   #     ", "  #      ", " #       ", "  #      ", "   #     ", "    #    ", "     #   "),
        FORWARD("  #      ", "   #     ", "    #    ", "     #   ", "      #  ", "     #   ", "    #    ", "   #     ", "  #      "),
        CHECK("         ", "        #", "       # ", "      #  ", "#    #   ", " #  #    ", "  ##     ", "   #     ", "         "),
        SEARCH(" ####    ", "#    #   ", "#    #   ", "#    #   ", "#    #   ", " ####    ", "     ##  ", "      ## ", "       ##"),
        CHAT(" ####### ", "#       #", "#  # #  #", "#       #", "#       #", " ####### ", "  #      ", " #       ", "#        "),
        CONTACTS("   ###   ", "  #   #  ", "  #   #  ", "   ###   ", "         ", "  #####  ", " #     # ", "#       #", "#########"),
        DISCOVER("  #####  ", " #     # ", "#    #  #", "#   ##  #", "#  # #  #", "#  ##   #", "#  #    #", " #     # ", "  #####  "),
        PROFILE("   ###   ", "  #####  ", "  #####  ", "   ###   ", "         ", "  #####  ", " ####### ", "#########", "#########"),
        IMAGE("#########", "#       #", "#  ##   #", "#  ##   #", "#      ##", "#  #  # #", "# # ##  #", "##     ##", "#########"),
        MORE("         ", "         ", "         ", "         ", "## ## ## ", "## ## ## ", "         ", "         ", "         "),
        COPY("  ###### ", "  #    # ", "###### # ", "#    # # ", "#    # # ", "#    ### ", "#    #   ", "#    #   ", "######   "),
        STAR("    #    ", "   ###   ", "#########", " ####### ", "  #####  ", "  #####  ", " ### ### ", " ##   ## ", " #     # "),
        DELETE("   ###   ", "#########", "         ", " ####### ", " # # # # ", " # # # # ", " # # # # ", " # # # # ", " ####### "),
        REPLY("   #     ", "  ##     ", " ####### ", "  ##    #", "   #    #", "        #", "        #", "       # ", "         ");

        /**
         * Nine strings of nine characters each; sizedIcon indexes them by row and column without
         * bounds checks, so any other shape throws while drawing.
         */
        final String[] rows;

        Icon(String... rows) { this.rows = rows; }
    }

    public static int accent() { return 0xFF2FB86B; }

    /**
     * Fits text into maxWidth scaled pixels. The width is first converted to font units, and text
     * that fits is returned unchanged. Otherwise the text is cut so that the cut plus a trailing
     * ellipsis fits; when the room is narrower than the ellipsis, the Math.max clamp leaves only
     * the ellipsis.
     */
    public static String truncate(Font font, String text, int maxWidth, float scale) {
        if (maxWidth <= 0) return "";
        int room = ChatLayout.unscaledWidth(maxWidth, scale);
        if (font.width(text) <= room) return text;
        return font.plainSubstrByWidth(text, Math.max(0, room - font.width("…"))) + "…";
    }

    /**
     * Rounds up so a scaled label never measures short, e.g. 51 font units at 0.6 give 30.6 and
     * report 31.
     */
    public static int width(Font font, String text, float scale) {
        return (int) Math.ceil(font.width(text) * scale);
    }

    public static int lineHeight(Font font, float scale) {
        return (int) Math.ceil(font.lineHeight * scale);
    }

    /**
     * Moving to x, y before scaling keeps the position in screen pixels while only the glyphs
     * shrink; the push and pop keep both transforms off every later draw.
     */
    public static void text(GuiGraphics g, Font font, String text, float x, float y, float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    public static void text(GuiGraphics g, Font font, FormattedCharSequence text, float x, float y, float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        g.pose().scale(scale, scale, 1.0F);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    /** Left-aligned, vertically centred on centerY. */
    public static void label(GuiGraphics g, Font font, String text, float x, float centerY, float scale, int color) {
        text(g, font, text, x, ChatLayout.labelTop(font.lineHeight, scale, centerY), scale, color);
    }

    /** Centred on both axes. */
    public static void buttonText(GuiGraphics g, Font font, String text, float centerX, float centerY, float scale, int color) {
        // Half the scaled width gives the left edge, e.g. 40 units at 0.5 put the text 10 pixels
        // left of centerX.
        text(g, font, text, centerX - font.width(text) * scale / 2.0F,
                ChatLayout.labelTop(font.lineHeight, scale, centerY), scale, color);
    }

    /**
     * Nothing is drawn for a zero or negative size. Splitting at height / 2 gives an odd height's
     * extra row to the bottom band, e.g. 15 splits into 7 and 8, and the outline is drawn last
     * over both bands.
     */
    public static void glass(GuiGraphics g, ChatGlass.Surface surface, int x, int y, int width, int height, boolean hot) {
        if (width <= 0 || height <= 0) return;
        ChatGlass.Palette p = ChatGlass.palette(surface, FontPalette.current().darkText(), hot);
        g.fill(x, y, x + width, y + height / 2, p.top());
        g.fill(x, y + height / 2, x + width, y + height, p.bottom());
        g.renderOutline(x, y, width, height, p.border());
    }

    public static void inputBar(GuiGraphics g, int x, int y, int w, int h) {
        // PhoneSkin.draw returning true means the skin drew the bar, so the translucent fill and
        // outline below are only the fallback.
        if (PhoneSkin.draw(g, PhoneSkin.Element.CHAT_INPUT_BAR, x, y, w, h)) return;
        g.fill(x, y, x + w, y + h, 0x66000000);
        g.renderOutline(x, y, w, h, 0x40FFFFFF);
    }

    /** The icon in a size×size box with its top-left at x, y. */
    public static void sizedIcon(GuiGraphics g, Icon icon, float x, float y, int size, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0F);
        // Scaling by size / 9 stretches the 9-unit mask over size pixels, e.g. a size of 7 gives
        // about 0.78 pixels per cell.
        g.pose().scale(size / 9.0F, size / 9.0F, 1.0F);
        for (int row = 0; row < 9; row++) {
            String mask = icon.rows[row];
            for (int col = 0; col < 9; col++) {
                if (mask.charAt(col) != '#') continue;
                // Each run of consecutive '#' becomes one fill, and setting col to the run's end
                // lets the loop step past it, e.g. a full row of nine is a single 9×1 fill.
                int end = col;
                while (end + 1 < 9 && mask.charAt(end + 1) == '#') end++;
                g.fill(col, row, end + 1, row + 1, color);
                col = end;
            }
        }
        g.pose().popPose();
    }

    /** The icon at its 9 px size, centred on centerX. */
    public static void centeredIcon(GuiGraphics g, Icon icon, float centerX, float top, int color) {
        // 4.5 is half of 9, the unscaled icon width.
        sizedIcon(g, icon, centerX - 4.5F, top, 9, color);
    }

    /** A ">" chevron centred on x, centerY. */
    public static void forwardIcon(GuiGraphics g, float x, float centerY, int size, int color) {
        // Subtracting half the size on both axes centres the FORWARD mask on the point.
        sizedIcon(g, Icon.FORWARD, x - size / 2.0F, centerY - size / 2.0F, size, color);
    }
}
