/*
 * Loads a JSON app document from mcphone/apps in the example host, opens it from the home grid and
 * drives its inputs, text area and scroll box through host commands. Each check reads either the
 * printed frame or the app's state map. Positions come from parsing the frame dump, so clicks land
 * wherever the layout draws each text.
 */
package com.quavelia.mcphone.core.script.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelia.mcphone.core.client.PhoneScreenRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;

/** The scripted app as the phone runs it in the example host, from a document in the game folder. */
class ScriptedAppTest {
    /**
     * The document sets a string limit of 100, a pattern rule on code, a 12-char name field, a
     * disabled owner field and a 36-high scroll box with five rows.
     */
    static final String DOCUMENT = """
        {"title": "Notes", "string-limit": 100,
         "state": {"name": "", "code": "A1", "note": "", "owner": "Dev"},
         "rules": {"code": {"pattern": "[A-Z0-9]*"}},
         "ui": {"type": "column", "padding": 4, "gap": 3, "children": [
          {"type": "input", "bind": "name", "placeholder": "Your name", "max-length": 12},
          {"type": "input", "bind": "code"},
          {"type": "input", "bind": "owner", "disabled": "true"},
          {"type": "textarea", "bind": "note", "placeholder": "A note"},
          {"type": "scroll", "height": 36, "children": [{"type": "text", "text": "Apples"}, {"type": "text", "text": "Bread"},
           {"type": "text", "text": "Cheese"}, {"type": "text", "text": "Dates"}, {"type": "text", "text": "Eggs"}]}]}}""";
    @TempDir Path dir;
    Main main;
    String home, opened;

    @BeforeEach
    void open() throws IOException { open(DOCUMENT); }

    void open(String document) throws IOException {
        Files.createDirectories(dir.resolve("mcphone/apps"));
        Files.writeString(dir.resolve("mcphone/apps/notes.json"), document);
        main = new Main(dir);
        home = run("give mcphone:phone", "use", "frame");
        int[] label = at(home, "Notes");
        // The click goes 8 right of the label's start and 12 above it, onto the app's icon.
        opened = run("click " + (label[0] + 8) + " " + (label[1] - 12), "frame");
    }

    String run(String... lines) {
        var bytes = new ByteArrayOutputStream();
        var out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        for (String line : lines) main.command(line, out);
        String printed = bytes.toString(StandardCharsets.UTF_8);
        assertFalse(printed.contains("error:"), printed);
        return printed;
    }

    static int[] at(String frame, String text) {
        Matcher m = Pattern.compile("text \"" + Pattern.quote(text) + "\" @ (\\d+),(\\d+)").matcher(frame);
        assertTrue(m.find(), text + " not in " + frame);
        return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
    }

    String click(String text) { int[] p = at(opened, text); return "click " + p[0] + " " + p[1]; }
    String state(String key) { return ((ScriptedApp) PhoneScreenRegistry.homeApp("script/notes")).state.getString(key); }

    @Test
    void theDocumentsAppIsOnTheHomeGridAndItsScrollerLaysOutRowsComingIntoView() {
        // Apples and Cheese are drawn in the scroll box, but Dates is not.
        for (String shown : new String[] {"Your name", "A1", "Dev", "A note", "Apples", "Cheese"}) at(opened, shown);
        assertFalse(opened.contains("\"Dates\""));
        int[] apples = at(opened, "Apples");
        String scrolled = run("scroll " + apples[0] + " " + apples[1] + " -1", "frame");
        assertFalse(scrolled.contains("\"Apples\""));
        // After one scroll step down, Apples is gone and Dates, the fourth row, is drawn 24 below
        // where Apples was.
        assertEquals(apples[1] + 24, at(scrolled, "Dates")[1]);
    }

    @Test
    void fieldsEditTheirStateWithinTheirLimitsAndRules() {
        String focused = run(click("Your name"), "frame");
        assertFalse(focused.contains("Your name"));
        run("type bob and a long tail");
        // max-length 12 keeps "bob and a lo", the first 12 chars.
        assertEquals("bob and a lo", state("name"));
        run(click("A1"), "type b", "type B" + "7".repeat(70));
        // Lowercase b fails the pattern and is not added; the uppercase run is kept only up to 64
        // chars in all, which is A1B and 61 sevens.
        assertEquals("A1B" + "7".repeat(61), state("code"));
        run(click("Dev"), "type z");
        // The disabled field ignores typing, and the text did not reach the name field either.
        assertEquals("Dev", state("owner"));
        assertEquals("bob and a lo", state("name"));
    }

    @Test
    void anEmojiTypedAsTwoCharsGoesIntoAFieldAndTheTextAreaWhole() {
        run(click("Your name"), "type Ann\uD83D\uDE00!", click("A note"), "type hi \uD83D\uDE00");
        // The pair typed as two chars is kept whole in both the single-line field and the text
        // area.
        assertEquals("Ann\uD83D\uDE00!", state("name"));
        assertEquals("hi \uD83D\uDE00", state("note"));
    }

    @Test
    void aStoredValueOverTheFieldsLimitIsCutToAPrefix() throws IOException {
        main.stop();
        open(DOCUMENT.replace("\"name\": \"\"", "\"name\": \"Hello world\\uD83D\\uDE00!\""));
        // "Hello world" is 11 chars, and the emoji would make 13 against the limit of 12, so the
        // stored value is cut before the emoji and "!" is dropped too.
        assertEquals("Hello world", state("name"));
    }

    @Test
    void aSelectionFromTheStartOfAWrappedRowIsFilledOnThatRowOnly() {
        int[] area = at(opened, "A note");
        // The text wraps to two rows; the click puts the caret at the start of the second row, and
        // Shift+End (269 with modifier 1) selects to its end.
        run(click("A note"), "type one two three four five six", "click " + area[0] + " " + (area[1] + 10), "key 269 1");
        var g = new GuiGraphics(480, 270);
        Minecraft.getInstance().screen.render(g, 0, 0, 0);
        assertEquals(1, g.drawn().stream().filter(d -> d.kind().equals("fill") && d.color() == 0x665B9DFF).count());
    }

    @Test
    void theTextAreaWrapsSelectsCopiesCutsPastesAndScrolls() {
        int[] area = at(opened, "A note");
        run(click("A note"), "type one two three four five six", "key 257", "type z");
        String frame = run("frame");
        // Wrapping keeps the trailing space on the first row and puts "five six" on the next row,
        // 10 lower.
        assertEquals(area[1], at(frame, "one two three four ")[1]);
        assertEquals(area[1] + 10, at(frame, "five six")[1]);
        // Dragging 18 across the start of the first row selects "one", and Ctrl+C (67 with
        // modifier 2) copies it.
        run("press " + area[0] + " " + area[1], "drag " + (area[0] + 18) + " " + area[1], "release 0 0", "key 67 2");
        var keyboard = Minecraft.getInstance().keyboardHandler;
        assertEquals("one", keyboard.getClipboard());
        // End, then Shift+Home (268), selects the whole first row, and Ctrl+X (88) cuts it.
        run("key 269", "key 268 1", "key 88 2");
        assertEquals("one two three four ", keyboard.getClipboard());
        assertEquals("five six\nz", state("note"));
        run("key 65 2", "key 86 2");
        assertEquals("one two three four ", state("note"));
        keyboard.setClipboard("x".repeat(150));
        run("key 86 2");
        // Pasting 150 chars after the 19 already there stops at 100 chars, the document's string
        // limit.
        assertEquals(100, state("note").length());
        assertFalse(run("frame").contains("\"one two three four \""));
        // The paste scrolled the area so the first row is out of view; a scroll of +1 brings it
        // back to its old place.
        assertEquals(area[1], at(run("scroll " + area[0] + " " + area[1] + " 1", "frame"), "one two three four ")[1]);
    }

    @Test
    void aDocumentWithAWordWhereANumberBelongsIsSkippedAtSetupWhileAGoodOneLoads() throws IOException {
        Files.writeString(dir.resolve("mcphone/apps/good.json"), DOCUMENT);
        // "height": "tall" puts a word where a number belongs, so only that document is skipped.
        Files.writeString(dir.resolve("mcphone/apps/tall.json"), DOCUMENT.replace("\"Apples\"", "\"Apples\", \"height\": \"tall\""));
        main.stop();
        main = new Main(dir);
        assertNotNull(PhoneScreenRegistry.homeApp("script/good"));
        assertNull(PhoneScreenRegistry.homeApp("script/tall"));
    }

    @Test
    void tabAndShiftTabMoveThroughTheEnabledFieldsInLayoutOrder() {
        // Tab moves from name to code, then to note, skipping the disabled owner field, then wraps
        // back to name; Shift+Tab (258 with modifier 1) goes back to note.
        run(click("Your name"), "key 258", "type 7", "key 258", "type n", "key 258", "type a", "key 258 1", "type m");
        assertEquals("A17", state("code"));
        assertEquals("nm", state("note"));
        assertEquals("a", state("name"));
    }
}
