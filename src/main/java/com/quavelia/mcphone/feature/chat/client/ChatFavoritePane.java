/*
 * Shows the favorites held in a FavoriteStore as a scrolling list, and shows one favorite as a
 * scrolling text page with copy and remove buttons. Each render rebuilds the clickable row and
 * button rectangles, and click and scroll hit-test against them, so input only matches what was
 * last drawn. A non-null selected field switches between list view and detail view. A store that
 * throws or reports itself unavailable produces a storage error message instead of content.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.feature.chat.client.favorite.FavoriteStore;
import com.quavelia.mcphone.feature.chat.client.favorite.FavoriteText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Scrollable list of locally stored favorite texts with a detail view. */
final class ChatFavoritePane {
    private final Supplier<FavoriteStore> source;
    private final Consumer<String> copy;
    /**
     * The hits list is rebuilt on each list render and emptied whenever rows may have moved. While
     * selected is non-null, the pane is in detail view.
     */
    private List<Hit> hits = List.of(); private FavoriteText selected;
    /**
     * offset and maximum are the list scroll and its limit in pixels. textOffset and textMaximum
     * are the same for the detail text.
     */
    private ChatLayout.Rect area, copyButton, removeButton; private int offset, maximum, textOffset, textMaximum;
    private String status = "";

    ChatFavoritePane(Supplier<FavoriteStore> source,
                     Consumer<String> copy) {
        this.source = source; this.copy = copy;
    }

    /**
     * Resets every piece of view state, including scroll positions and status, so the next open
     * starts on the list at the top.
     */
    void close() { hits = List.of(); selected = null; removeButton = copyButton = null; area = null;
        textMaximum = textOffset = maximum = offset = 0; status = ""; }
    /**
     * Returns false when already on the list, since there is nothing to leave. From detail view it
     * returns to the list but keeps the list scroll position.
     */
    boolean back() {
        if (selected == null) return false;
        selected = null; removeButton = copyButton = null; hits = List.of(); status = ""; return true;
    }

    void render(GuiGraphics g, Font font,
                ChatLayout.Rect bounds, int mx, int my) {
        // Targets are cleared first, so an early return for an error or empty state leaves nothing
        // clickable.
        area = bounds; hits = List.of(); removeButton = copyButton = null;
        FavoriteStore store; try { store = source.get(); } catch (RuntimeException e) { empty(g, font, "storage_error"); return; }
        if (!store.available()) { empty(g, font, "storage_error"); return; }
        if (selected != null) { renderText(g, font, mx, my); return; }
        List<FavoriteText> values = store.snapshot(); int rowHeight = 27;
        // The list uses 27-pixel row steps. For example, 10 favorites in a 100-pixel area give
        // maximum 270 - 100 = 170. Clamping keeps offset valid after favorites are removed.
        maximum = Math.max(0, values.size() * rowHeight - bounds.height()); offset = Math.max(0, Math.min(offset, maximum));
        if (values.isEmpty()) { empty(g, font, "empty"); return; }
        ArrayList<Hit> next = new ArrayList<>();
        GuiUtil.enableScissor(g, bounds.x(), bounds.y(), bounds.x() + bounds.width(), bounds.y() + bounds.height());
        // Rows lying completely above the area are skipped, and the loop stops at the first row
        // that starts below it. Rows are 25 pixels high inside a 27-pixel step, leaving a 2-pixel
        // gap.
        try { for (int i = 0; i < values.size(); i++) { int y = bounds.y() + i * rowHeight - offset; if (y + rowHeight <= bounds.y()) continue; if (y >= bounds.y() + bounds.height()) break;
                FavoriteText item = values.get(i); ChatLayout.Rect row = new ChatLayout.Rect(bounds.x(), y, bounds.width(), 25); next.add(new Hit(row, item));
                ChatUi.glass(g, ChatGlass.Surface.CARD, row.x(), row.y(), row.width(), row.height(), row.contains(mx, my));
                ChatUi.label(g, font, ChatUi.truncate(font, item.senderName() + " · " + item.sourceName(), row.width() - 10, .6F), row.x() + 4, y + 7, .6F, FontPalette.subtle());
                ChatUi.label(g, font, ChatUi.truncate(font, item.text().replace('\n', ' '), row.width() - 10, .75F), row.x() + 4, y + 17, .75F, FontPalette.body()); }
        } finally { GuiUtil.disableScissor(g); }
        hits = List.copyOf(next);
    }

    /**
     * Relies on area, which render sets before it calls this.
     */
    private void empty(GuiGraphics g, Font font, String key) {
        ChatUi.label(g, font, ChatUi.truncate(font, Component.translatable("mcphone.chat.favorite." + key).getString(), area.width() - 6, .75F),
                area.x() + 3, area.y() + 8, .75F, FontPalette.subtle());
    }

    private void renderText(GuiGraphics g, Font font, int mx, int my) {
        int x = area.x(), y = area.y(), w = area.width();
        ChatUi.label(g, font, ChatUi.truncate(font, selected.senderName() + " · " + selected.sourceName(), w - 6, .6F), x + 3, y + 5, .6F, FontPalette.subtle());
        List<FormattedCharSequence> lines = font.split(Component.literal(selected.text()), ChatLayout.unscaledWidth(w - 8, .75F));
        // The text runs from 15 pixels below the top to 28 pixels above the bottom. The space
        // below holds the status line and the buttons.
        int step = ChatUi.lineHeight(font, .75F) + 2, top = y + 15, bottom = y + area.height() - 28;
        textMaximum = Math.max(0, lines.size() * step - Math.max(0, bottom - top)); textOffset = Math.max(0, Math.min(textOffset, textMaximum));
        GuiUtil.enableScissor(g, x, top, x + w, Math.max(top, bottom));
        try { int lineY = top - textOffset; for (FormattedCharSequence line : lines) { ChatUi.text(g, font, line, x + 4, lineY, .75F, FontPalette.body()); lineY += step; }
        } finally { GuiUtil.disableScissor(g); }
        // Splits the width around a 3-pixel gap. For example, w = 100 gives half = 48, so copy is
        // 48 wide at x and remove is 49 wide at x + 51.
        int buttonY = y + area.height() - 14, half = (w - 3) / 2;
        copyButton = new ChatLayout.Rect(x, buttonY, half, 14); removeButton = new ChatLayout.Rect(x + half + 3, buttonY, w - half - 3, 14);
        ChatProfileUi.button(g, font, copyButton, Component.translatable("mcphone.chat.message_action.copy_message").getString(), mx, my, FontPalette.body());
        ChatProfileUi.button(g, font, removeButton, ChatProfileUi.tr("remove_favorite"), mx, my, FontPalette.danger());
        if (!status.isEmpty()) ChatUi.label(g, font, ChatUi.truncate(font, Component.translatable(status).getString(), w - 6, .6F), x + 3, buttonY - 7, .6F, FontPalette.subtle());
    }

    boolean click(double mx, double my, int button) {
        // Only the left button inside the area is handled. Any such click counts as consumed, even
        // when it hits nothing.
        if (button != 0 || area == null || !area.contains(mx, my)) return false;
        if (selected == null) { for (Hit hit : hits) if (hit.bounds().contains(mx, my)) { selected = hit.entry(); textOffset = 0; hits = List.of(); return true; }
        } else if (copyButton != null && copyButton.contains(mx, my)) copy.accept(selected.text());
        else if (removeButton != null && removeButton.contains(mx, my)) {
            // A store that throws is treated the same as a storage error. After a successful
            // remove the pane goes back to the list.
            FavoriteStore.Result result; try { result = source.get().remove(selected.key()); } catch (RuntimeException e) { result = FavoriteStore.Result.STORAGE_ERROR; }
            if (result == FavoriteStore.Result.OK) back(); else status = "mcphone.chat.favorite.storage_error"; }
        return true;
    }

    boolean scroll(double mx, double my, double amount) {
        if (area == null || !area.contains(mx, my) || amount == 0) return false;
        // Moves 12 pixels per scroll event, and a positive amount scrolls toward the top. It
        // scrolls whichever view is active.
        int delta = amount > 0 ? -12 : 12;
        if (selected == null) offset = Math.max(0, Math.min(maximum, offset + delta)); else textOffset = Math.max(0, Math.min(textMaximum, textOffset + delta));
        // Row positions are now stale, so hits are cleared until the next render.
        hits = List.of(); return true;
    }

    private record Hit(ChatLayout.Rect bounds, FavoriteText entry) {}
}
