/*
 * Keeps the editing model of a text area: the text, its wrapped rows as offsets into it, caret,
 * anchor and vertical scroll. sync must be called with the outside value, limit, wrap width and
 * viewport height before input is handled; it rewraps only when the text or width changed. Every
 * edit goes through replace, which offers the candidate text to commit and adopts it only on true.
 * Every caret move goes through moveTo, which keeps the caret row in view and restarts the blink.
 */
package com.quavelia.mcphone.core.script.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.Util;
import org.lwjgl.glfw.GLFW;

/**
 * The text model of a multi-line text area: text wrapped into rows, caret and selection, vertical
 * scroll. Every edit is offered to commit first and adopted only when it returns true.
 */
final class TextAreaEditor {
    /** A wrapped row: text[start, end), without its '\n'. */
    record Line(int start, int end) {}

    private final FontMeasure measure;
    private final Predicate<String> commit;
    private String text = "";
    private List<Line> lines = List.of(new Line(0, 0));
    /**
     * limit caps the length insert allows; wrap and height are the row width and viewport height
     * in px; scroll is the px offset of the viewport.
     */
    private int cursor, anchor, limit = 1, wrap = 1, height, scroll;
    /** The caret sits at the end of a soft-wrapped row rather than at the start of the next one. */
    private boolean atRowEnd;
    /**
     * caretVisible toggles every 500 ms counted from this time.
     */
    private long blink = Util.getMillis();

    TextAreaEditor(FontMeasure measure, Predicate<String> commit) { this.measure = measure; this.commit = commit; }

    /**
     * Keeps at most limit chars; '\r\n' and '\r' become '\n'; other controls, DEL, '§' and lone
     * surrogates are dropped; the text ends before a pair that does not fit whole.
     */
    static String normalize(String s, int limit) {
        var out = new StringBuilder();
        // Stops once limit chars are kept; the rest of the input is dropped.
        for (int i = 0; i < s.length() && out.length() < limit; i++) {
            char c = s.charAt(i);
            if (c == '\r') {
                // "\r\n" consumes its '\n' so that it becomes a single newline.
                if (i + 1 < s.length() && s.charAt(i + 1) == '\n') i++;
                out.append('\n');
            } else if (Character.isHighSurrogate(c)) {
                if (i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
                    // With limit 5 and 4 chars kept, a pair needs 6 and stops the copy. A high
                    // surrogate without a low one after it is skipped.
                    if (out.length() + 2 > limit) break;
                    out.append(c).append(s.charAt(++i));
                }
            } else if (c == '\n' || !Character.isLowSurrogate(c) && c >= 0x20 && c != 0x7F && c != '§') out.append(c);
        }
        return out.toString();
    }

    void sync(String value, int limit, int wrapWidth, int height) {
        this.limit = limit; this.height = height;
        boolean changed = !value.equals(text);
        if (changed) {
            text = value;
            // The caret and anchor are clamped to the new length and moved off the middle of a
            // surrogate pair.
            cursor = boundary(cursor); anchor = boundary(anchor);
        }
        if (changed || wrapWidth != wrap) { wrap = wrapWidth; rewrap(); }
        // Re-clamped every call because height or content may have changed.
        scroll = clampScroll(scroll);
    }

    String value() { return text; }
    List<Line> lines() { return lines; }
    int scroll() { return scroll; }
    int cursor() { return cursor; }
    int anchor() { return anchor; }
    /**
     * One px of spacing is added under every row.
     */
    int lineHeight() { return measure.lineHeight() + 1; }
    int contentHeight() { return lines.size() * lineHeight(); }
    /**
     * 1200 ms after a move, 1200/500 = 2 is even, so the caret is shown.
     */
    boolean caretVisible() { return (Util.getMillis() - blink) / 500 % 2 == 0; }

    int cursorLine() {
        int row = 0;
        while (row + 1 < lines.size() && lines.get(row + 1).start() <= cursor) row++;
        // For rows [0,5) and [5,9) with cursor 5, the loop gives row 1; with atRowEnd set, row 0
        // is reported because it ends at 5.
        return atRowEnd && row > 0 && lines.get(row - 1).end() == cursor ? row - 1 : row;
    }

    void point(double x, double y, boolean extend) {
        // y is viewport-relative; adding scroll gives the content row, which is clamped to the
        // existing rows.
        int row = Math.max(0, Math.min(lines.size() - 1, (int) Math.floor((y + scroll) / lineHeight())));
        int at = column(row, x);
        // A click at the end of a row that the next row continues keeps the caret on the clicked
        // row.
        moveTo(at, extend, row + 1 < lines.size() && lines.get(row + 1).start() == at);
    }

    void drag(double x, double y) { point(x, y, true); }

    /**
     * Each unit of amount scrolls two rows; a positive amount moves toward the top.
     */
    void scroll(double amount) { scroll = clampScroll(scroll - (int) Math.round(amount * 2 * lineHeight())); }

    void key(int key, boolean ctrl, boolean shift, Supplier<String> clipboard, Consumer<String> copy) {
        int start = Math.min(cursor, anchor), end = Math.max(cursor, anchor);
        Line line = lines.get(cursorLine());
        switch (key) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> insert("\n");
            // Deletes the selection if there is one; otherwise it deletes one code point, or back
            // to the word start with ctrl.
            case GLFW.GLFW_KEY_BACKSPACE -> { if (start != end) replace(start, end, ""); else replace(ctrl ? wordLeft(cursor) : previous(cursor), cursor, ""); }
            case GLFW.GLFW_KEY_DELETE -> { if (start != end) replace(start, end, ""); else replace(cursor, ctrl ? wordRight(cursor) : next(cursor), ""); }
            // Without shift, Left collapses a selection to its start.
            case GLFW.GLFW_KEY_LEFT -> moveTo(ctrl ? wordLeft(cursor) : start != end && !shift ? start : previous(cursor), shift);
            case GLFW.GLFW_KEY_RIGHT -> moveTo(ctrl ? wordRight(cursor) : start != end && !shift ? end : next(cursor), shift);
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN -> {
                int row = cursorLine() + (key == GLFW.GLFW_KEY_UP ? -1 : 1);
                // The caret's pixel x on its row is kept, so Up and Down land on the nearest
                // column.
                int x = measure.width(text.substring(line.start(), cursor));
                if (row < 0) moveTo(0, shift);
                else if (row >= lines.size()) moveTo(text.length(), shift);
                else moveTo(column(row, x), shift);
            }
            case GLFW.GLFW_KEY_HOME -> moveTo(ctrl ? 0 : line.start(), shift);
            // Except with ctrl, the caret stays at the end of a soft-wrapped row instead of
            // jumping to the next row.
            case GLFW.GLFW_KEY_END -> moveTo(ctrl ? text.length() : line.end(), shift, !ctrl);
            // The anchor is set first, so extending selects the whole text.
            case GLFW.GLFW_KEY_A -> { if (ctrl) { anchor = 0; moveTo(text.length(), true); } }
            case GLFW.GLFW_KEY_C -> { if (ctrl && start != end) copy.accept(text.substring(start, end)); }
            case GLFW.GLFW_KEY_X -> { if (ctrl && start != end) { copy.accept(text.substring(start, end)); replace(start, end, ""); } }
            case GLFW.GLFW_KEY_V -> { if (ctrl) insert(clipboard.get()); }
            default -> {}
        }
    }

    /** Replaces the selection with text, filtered as normalize does and cut to fit the limit. */
    void insert(String text) {
        int start = Math.min(cursor, anchor), end = Math.max(cursor, anchor);
        // Room is the length left once the selection is removed: limit 10, text 8 and a 3-char
        // selection leave 5.
        int room = limit - (this.text.length() - (end - start));
        String fitting = room <= 0 ? "" : normalize(text, room);
        // When nothing fits, the text and selection stay as they are.
        if (!fitting.isEmpty()) replace(start, end, fitting);
    }

    private void replace(int start, int end, String with) {
        String candidate = text.substring(0, start) + with + text.substring(end);
        // A rejected candidate leaves the text, caret and selection untouched.
        if (!commit.test(candidate)) return;
        text = candidate;
        rewrap();
        // The caret lands after the new text, with the selection collapsed.
        anchor = start + with.length();
        moveTo(anchor, false);
    }

    private void moveTo(int at, boolean extend) { moveTo(at, extend, false); }

    /** Moves the caret (the anchor too unless extending), shows it and restarts the blink. */
    private void moveTo(int at, boolean extend, boolean rowEnd) {
        cursor = at; atRowEnd = rowEnd;
        if (!extend) anchor = at;
        blink = Util.getMillis();
        int top = cursorLine() * lineHeight();
        if (top < scroll) scroll = top;
        else if (top + lineHeight() > scroll + height) scroll = top + lineHeight() - height;
        scroll = clampScroll(scroll);
    }

    /** The char boundary on the row nearest to x. */
    private int column(int row, double x) {
        Line line = lines.get(row);
        int at = line.start(), width = 0;
        while (at < line.end()) {
            int following = next(at), w = measure.width(text.substring(line.start(), following));
            // Stops before a char when x is left of its midpoint: if widths go 0 then 6, x < 3
            // stays before it.
            if (x < (width + w) / 2.0) break;
            at = following; width = w;
        }
        return at;
    }

    private void rewrap() {
        var rows = new ArrayList<Line>();
        int start = 0;
        // i == length acts as a final newline, so empty text gives one row [0,0) and a trailing
        // '\n' gives an empty last row.
        for (int i = 0; i <= text.length(); i++) {
            if (i < text.length() && text.charAt(i) != '\n') continue;
            wrapSegment(start, i, rows);
            start = i + 1;
        }
        lines = rows;
    }

    /** Greedy wrap of text[start, end), breaking after the last space that fits when there is one. */
    private void wrapSegment(int start, int end, List<Line> rows) {
        // An empty paragraph still gets a row so the caret can sit on it.
        if (start == end) { rows.add(new Line(start, end)); return; }
        while (start < end) {
            // At least one code point per row, even if wider than wrap, so the loop always
            // advances.
            int cut = next(start);
            while (cut < end && measure.width(text.substring(start, next(cut))) <= wrap) cut = next(cut);
            if (cut < end) {
                int space = text.lastIndexOf(' ', cut - 1);
                // Breaks after the last space only when that space lies inside the row and is not
                // its last char; the space stays on the upper row.
                if (space > start && space + 1 < cut) cut = space + 1;
            }
            rows.add(new Line(start, cut));
            start = cut;
        }
    }

    private int clampScroll(int value) { return Math.max(0, Math.min(value, contentHeight() - height)); }

    private int boundary(int at) {
        at = Math.min(at, text.length());
        return at > 0 && at < text.length() && Character.isLowSurrogate(text.charAt(at))
            && Character.isHighSurrogate(text.charAt(at - 1)) ? at - 1 : at;
    }

    /**
     * Both step by code point so a surrogate pair is never split.
     */
    private int previous(int at) { return at == 0 ? 0 : text.offsetByCodePoints(at, -1); }
    private int next(int at) { return at >= text.length() ? at : text.offsetByCodePoints(at, 1); }

    /**
     * Skips the whitespace first, then the word before it.
     */
    private int wordLeft(int at) {
        while (at > 0 && Character.isWhitespace(text.charAt(at - 1))) at--;
        while (at > 0 && !Character.isWhitespace(text.charAt(at - 1))) at--;
        return at;
    }

    private int wordRight(int at) {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) at++;
        while (at < text.length() && !Character.isWhitespace(text.charAt(at))) at++;
        return at;
    }
}
