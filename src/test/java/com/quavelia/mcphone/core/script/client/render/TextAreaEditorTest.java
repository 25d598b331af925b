package com.quavelia.mcphone.core.script.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.Font;

class TextAreaEditorTest {
    private final List<String> commits = new ArrayList<>();

    /** 6 px per char: a 36 px wrap holds 6 chars; rows are 10 px and the viewport 20 px. */
    private TextAreaEditor editor(String text, int limit, Predicate<String> accept) {
        var editor = new TextAreaEditor(new FontMeasure(new Font()), s -> { commits.add(s); return accept.test(s); });
        editor.sync(text, limit, 36, 20);
        return editor;
    }

    private static String rows(TextAreaEditor e) {
        return e.lines().stream().map(l -> e.value().substring(l.start(), l.end())).toList().toString();
    }

    private static void key(TextAreaEditor e, int key, boolean ctrl, boolean shift) {
        e.key(key, ctrl, shift, () -> "", s -> {});
    }

    @Test
    void wrapsAtSpacesAndWidthKeepsHardBreaksAndFollowsTheCaretAcrossRows() {
        var e = editor("ab cdefgh ijklmnop\nq\n", 4096, s -> true);
        assertEquals("[ab , cdefgh,  ijklm, nop, q, ]", rows(e));
        assertEquals(60, e.contentHeight());
        // The end of a soft-wrapped row starts the next row, unless End put the caret there.
        e.point(0, 10, false);
        assertEquals(3, e.cursor());
        assertEquals(1, e.cursorLine());
        key(e, 269, false, false);
        assertEquals(9, e.cursor());
        assertEquals(1, e.cursorLine());
        // Down keeps the x position; the viewport follows the caret.
        e.point(13, 0, false);
        assertEquals(2, e.cursor());
        key(e, 264, false, false);
        key(e, 264, false, false);
        key(e, 264, false, false);
        assertEquals(17, e.cursor());
        assertEquals(3, e.cursorLine());
        assertEquals(20, e.scroll());
        e.scroll(1);
        assertEquals(0, e.scroll());
    }

    @Test
    void editsKeepSurrogatePairsWholeAndStayWithinTheLimit() {
        String face = "\uD83D\uDE00";
        assertEquals("a\nb", TextAreaEditor.normalize("a\r\n\u0007§b\uDE00", 10));
        assertEquals("ab", TextAreaEditor.normalize("ab" + face + "c", 3));
        var e = editor("a" + face, 6, s -> true);
        key(e, 269, true, false);
        key(e, 263, false, false);
        assertEquals(1, e.cursor());
        e.insert(face + "xyz");
        assertEquals("a" + face + "x" + face, e.value());
        key(e, 262, false, false);
        key(e, 259, false, false);
        assertEquals("a" + face + "x", e.value());
        // A new value never leaves the caret inside a pair; when full, nothing is committed.
        commits.clear();
        e.sync("abc" + face, 5, 36, 20);
        assertEquals(3, e.cursor());
        key(e, 269, true, false);
        e.insert("z");
        assertEquals(List.of(), commits);
    }

    @Test
    void aRejectedCommitLeavesTextAndCaret() {
        var e = editor("hello", 100, s -> s.length() <= 5);
        e.point(18, 0, false);
        e.insert("!");
        key(e, 257, false, false);
        assertEquals("hello", e.value());
        assertEquals(3, e.cursor());
        assertEquals(List.of("hel!lo", "hel\nlo"), commits);
    }

    @Test
    void selectsCopiesCutsAndPastesWithTheClipboard() {
        var e = editor("one two", 100, s -> true);
        var clipboard = new StringBuilder();
        e.point(0, 0, false);
        e.key(262, true, true, clipboard::toString, clipboard::append);
        e.key(88, true, false, clipboard::toString, clipboard::append);
        assertEquals("one", clipboard.toString());
        assertEquals(" two", e.value());
        e.key(269, true, false, clipboard::toString, clipboard::append);
        e.key(86, true, false, clipboard::toString, clipboard::append);
        assertEquals(" twoone", e.value());
        e.key(65, true, false, clipboard::toString, clipboard::append);
        e.key(67, true, false, clipboard::toString, clipboard::append);
        assertEquals("one twoone", clipboard.toString());
        e.point(30, 0, false);
        e.drag(12, 0);
        assertEquals(5, e.anchor());
        assertEquals(2, e.cursor());
    }
}
