/*
 * Draws a scrollable, letter-sectioned contact list with an A–Z index rail on its right edge, and
 * maps mouse input on it back to contact ids. render has to run before input is handled: it stores
 * the area as bounds and re-feeds the scroll model when the section list object or the height
 * changes. click, avatarAt and mouseScrolled then read those bounds and the scroll rows. Drawing a
 * row is left to a RowPainter, which defaults to ChatContactRow, and close clears bounds so input
 * is ignored until the next render.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.GuiUtil;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class ChatContactPane {
    /**
     * Paints one contact row inside the clipped list; the pane works out hovered, and the pointer
     * over the rail strip never counts as hovering a row.
     */
    @FunctionalInterface interface RowPainter {
        void draw(GuiGraphics g, Font font, ChatContactDirectory.Contact contact,
                  int x, int y, int width, int height, boolean hovered);
    }

    // Letters shown in the index rail on the right edge of the pane.
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final ChatContactScroll scroll = new ChatContactScroll();
    private ChatLayout.Rect bounds;
    private List<ChatContactDirectory.Section> sections = List.of();
    /**
     * The -1 sentinel makes the first render after construction or close re-feed the scroll model,
     * even when the list passed in is the same empty list object.
     */
    private int previousHeight = -1;

    void reset() {
        scroll.reset();
    }

    void close() {
        bounds = null;
        sections = List.of();
        scroll.clear();
        previousHeight = -1;
    }

    void render(GuiGraphics g, Font font, List<ChatContactDirectory.Section> next, ChatLayout.Rect area,
                int mx, int my, String emptyKey) {
        render(g, font, next, area, mx, my, emptyKey, ChatContactPane::renderContact);
    }

    void render(GuiGraphics g, Font font, List<ChatContactDirectory.Section> next, ChatLayout.Rect area,
                int mx, int my, String emptyKey, RowPainter painter) {
        bounds = area;
        // Lists are compared by identity, so callers must pass a new list object to rebuild rows;
        // changing the same list in place is not noticed.
        if (sections != next || previousHeight != area.height()) {
            sections = next;
            previousHeight = area.height();
            scroll.update(next, area.height());
        }
        // A zero or negative height still records bounds and syncs the scroll, but draws nothing.
        if (area.height() <= 0) return;
        if (next.isEmpty()) {
            int y = area.y() + 3;
            for (FormattedCharSequence line : font.split(Component.translatable(emptyKey),
                    ChatLayout.unscaledWidth(area.width() - 6, 0.75F))) {
                // A line is drawn only if it fits completely above the bottom edge.
                if (y + ChatUi.lineHeight(font, 0.75F) > area.y() + area.height()) break;
                ChatUi.text(g, font, line, area.x() + 3, y, 0.75F, FontPalette.subtle());
                y += ChatUi.lineHeight(font, 0.75F) + 1;
            }
            return;
        }
        // A 9px strip on the right is kept for the index rail, and both the rows and the scissor
        // use the narrower width.
        int width = area.width() - 9;
        GuiUtil.enableScissor(g, area.x(), area.y(), area.x() + width, area.y() + area.height());
        try {
            for (ChatContactScroll.Row row : scroll.rows()) {
                // row.top is a content coordinate; for example top 40, offset 25 and area.y 100
                // put the row at screen y 115.
                int y = area.y() + row.top() - scroll.offset();
                // The loop relies on rows being ordered by top: rows wholly above are skipped, and
                // the first row starting below the area ends the loop.
                if (y + row.height() <= area.y()) continue;
                if (y >= area.y() + area.height()) break;
                if (row.heading()) {
                    ChatUi.text(g, font, row.letter(), area.x() + 3, y + 1, 0.6F, ChatUi.accent());
                    continue;
                }
                painter.draw(g, font, row.contact(), area.x(), y, width, row.height(),
                        area.contains(mx, my) && mx < area.x() + width
                                && my >= y && my < y + row.height());
            }
        } finally {
            GuiUtil.disableScissor(g);
        }

        // For example, a 270px height gives 10px per letter for the 27 letters, and the scale is
        // capped at 0.45, so a 9px font stays at 0.45.
        float step = (float) area.height() / LETTERS.length();
        float scale = Math.min(0.45F, step / font.lineHeight);
        for (int i = 0; i < LETTERS.length(); i++) {
            String letter = LETTERS.substring(i, i + 1);
            // A letter with no section is dimmed, the scroll model's first letter is accented, and
            // any other present letter uses the body colour.
            boolean present = next.stream().anyMatch(s -> s.letter().equals(letter));
            int color = !present
                    ? FontPalette.dim()
                    : letter.equals(scroll.firstLetter()) ? ChatUi.accent() : FontPalette.body();
            ChatUi.buttonText(g, font, letter, area.x() + area.width() - 4,
                    area.y() + (i + 0.5F) * step, scale, color);
        }
    }

    static void renderContact(GuiGraphics g, Font font, ChatContactDirectory.Contact contact,
                              int x, int y, int width, int height, boolean hovered) {
        ChatContactRow.render(g, font, contact, x, y, width, height, hovered, false, false);
    }

    /**
     * Only the left button counts; clicks in the rightmost 8px jump the list to a letter and
     * return null, and clicks on heading rows or below the last row also return null.
     */
    UUID click(double mx, double my, int button) {
        if (button != 0 || bounds == null || !bounds.contains(mx, my)) return null;
        if (mx >= bounds.x() + bounds.width() - 8) {
            // For example, with height 270 a click 135px down gives 135*27/270 = 13, which is "N";
            // the min keeps the bottom edge on "#".
            int i = Math.min(LETTERS.length() - 1,
                    (int) ((my - bounds.y()) * LETTERS.length() / bounds.height()));
            scroll.jump(LETTERS.substring(i, i + 1), bounds.height());
            return null;
        }
        // Converts the click to content coordinates so it can be compared directly with row.top.
        int contentY = (int) (my - bounds.y()) + scroll.offset();
        for (ChatContactScroll.Row row : scroll.rows()) {
            if (contentY < row.top() || contentY >= row.top() + row.height()) continue;
            return row.heading() ? null : row.contact().id();
        }
        return null;
    }

    /**
     * Rebuilds each avatar rectangle with the same layout the default painter uses (not
     * selectable, width minus 9), so the hit area matches what ChatContactRow drew.
     */
    UUID avatarAt(double mx, double my, int button) {
        if (button != 0 || bounds == null || !bounds.contains(mx, my)) return null;
        for (ChatContactScroll.Row row : scroll.rows()) {
            if (row.heading()) continue;
            int y = bounds.y() + row.top() - scroll.offset();
            ChatLayout.Rect avatar = ChatContactRow.layout(bounds.x(), y,
                    bounds.width() - 9, row.height(), false).avatar();
            if (avatar.contains(mx, my)) return row.contact().id();
        }
        return null;
    }

    boolean mouseScrolled(double mx, double my, double amount) {
        // Scrolling is taken only inside the last rendered area, and the result then depends on
        // what the scroll model reports.
        return bounds != null && bounds.contains(mx, my) && scroll.scroll(amount, bounds.height());
    }
}
