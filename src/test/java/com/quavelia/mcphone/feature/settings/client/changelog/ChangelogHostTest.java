/*
 * Drives the Settings app's changelog page and the changelog prompt shown on joining, through the
 * host's text commands. `run` feeds command lines to the host and returns everything they printed
 * as one string of trace lines such as `text "…" @ x,y`, `screen …` and `opened <url>`, which the
 * tests search. One test reaches the page by clicking the Settings icon on the home grid, another
 * renders `ChangelogPage` straight into a `GuiGraphics` canvas, and the last two follow the record
 * file that remembers, per player and world, which version's prompt was closed.
 */
package com.quavelia.mcphone.feature.settings.client.changelog;

import static org.junit.jupiter.api.Assertions.*;

import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.client.DeviceMetrics;
import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.HomeLayout;
import com.quavelia.mcphone.core.client.PhoneScreenRegistry;
import com.quavelia.mcphone.core.client.home.HomeArrangement;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Settings app and the changelog prompt as the example host drives them. */
class ChangelogHostTest {
    /**
     * JUnit gives each test a fresh directory; hosts started in one test share it, so a restart
     * sees what the previous host saved.
     */
    @TempDir
    Path dir;
    /**
     * Set by each test, since every test starts its own host on `dir`.
     */
    private Main host;

    private String run(String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // All lines print into one autoflushed stream, so their output appears in command order.
        for (String line : lines) host.command(line, new PrintStream(bytes, true));
        return bytes.toString();
    }

    /**
     * The record is keyed by the player's UUID and a scope of "local:" plus the normalized
     * absolute path of the host's saves/world folder.
     */
    private Path record(String player) {
        return ChangelogStore.path(dir, host.player(player).getUUID(),
                "local:" + dir.resolve("saves/world").toAbsolutePath().normalize());
    }

    @Test
    void settingsAppShowsTheChangelogAndOpensItsLink() {
        host = new Main(dir);
        // The grid uses the same metrics and screen origin (168, 11) as the home screen, so its
        // cell positions match what the host draws.
        HomeLayout.Grid grid = HomeLayout.homeGrid(DeviceMetrics.PHONE, 168, 11);
        // The slot is the index of the "settings" entry among the home entries; clicking 4 pixels
        // inside that cell's corner hits its icon.
        int slot = PhoneScreenRegistry.homeEntries().stream().map(HomeArrangement.Entry::id).toList().indexOf("settings");
        // Presses GLFW key 256 (Escape) before giving the phone, then uses it and clicks the
        // Settings icon.
        String out = run("key 256", "give mcphone:phone", "use",
                "click " + (grid.x(slot) + 4) + " " + (grid.y(slot) + 4), "frame");
        assertTrue(out.contains("text \"v1.0.0\" @ 177,47\ntext \"First release\" @ 177,58"), out);
        // One notch of scroll down brings the link row into view; the click at (190, 214) falls on
        // the "↗ NeoForge" text drawn at (177, 210).
        out = run("scroll 240 150 -1", "frame", "click 190 214");
        assertTrue(out.contains("text \"↗ NeoForge\" @ 177,210"), out);
        assertTrue(out.endsWith("opened https://neoforged.net/\n"), out);
    }

    @Test
    void pageShowsUpcomingDatesThePlayersLanguageAndAFollowingScrollbar() {
        host = new Main(dir);
        // With language zh_cn, the "next" release shows its zh_cn section "新", while 1.0.0, which
        // has only en_us, shows "Added".
        Minecraft.getInstance().options.languageCode = "zh_cn";
        ChangelogPage page = new ChangelogPage();
        page.open(Changelog.read(new StringReader("""
                [{"version":"next","sections":{"en_us":[{"title":"New","entries":[]}],"zh_cn":[{"title":"新","entries":[]}]}},
                 {"version":"1.0.0","date":"2026-01-02","sections":{"en_us":[{"title":"Added",
                  "entries":["a","b","c","d","e","f","g","h","i","j","k","l","m","n"]}]}}]""")));
        List<GuiGraphics.Drawn> before = render(page);
        // The first seven texts run header, "Upcoming" for the undated "next" release, its section
        // title, then "v1.0.0", its date, its section and first entry.
        assertEquals(List.of("Changelog", "Upcoming", "新", "v1.0.0", "2026-01-02", "Added", "• a"),
                before.stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::text).toList().subList(0, 7));
        // Three notches down scroll the content, so the first texts after the header move past and
        // "• a" becomes the second text drawn.
        page.scroll(240, 150, -3);
        List<GuiGraphics.Drawn> after = render(page);
        assertEquals("• a", after.stream().filter(d -> d.kind().equals("text")).toList().get(1).text());
        // The scrollbar thumb follows the scroll, so its top y grows.
        assertTrue(thumbTop(after) > thumbTop(before));
        page.open(List.of());
        // With no releases the second thing drawn, of any kind, is the placeholder text.
        assertEquals("No changelog yet.", render(page).get(1).text());
    }

    private static List<GuiGraphics.Drawn> render(ChangelogPage page) {
        // Each render uses a new 480×270 canvas, so `drawn` holds only this frame.
        GuiGraphics g = new GuiGraphics(480, 270);
        page.render(new PhoneGraphics(g), 168, 11, 144, 248, 14, 14, Minecraft.getInstance().font, false, 0, 0);
        return g.drawn();
    }

    private static int thumbTop(List<GuiGraphics.Drawn> drawn) {
        // The thumb is the first fill at x 305 in the subtle palette colour; `orElseThrow` fails
        // the test if none is drawn.
        return drawn.stream().filter(d -> d.kind().equals("fill") && d.x() == 305 && d.color() == FontPalette.subtle())
                .findFirst().orElseThrow().y();
    }

    @Test
    void promptShowsOnJoinUntilClosedPerPlayerAndVersion() throws Exception {
        host = new Main(dir);
        // The prompt appears on the first frame after the host starts, with its "Close" button.
        assertTrue(run("frame").contains("text \"Close\""));
        run("frame", "click 240 226");
        // Clicking (240, 226) closes it, and the next frame no longer draws "Close".
        assertFalse(run("frame").contains("Close"));
        Path record = record("Dev");
        // Closing wrote the mod's version into Dev's record.
        assertEquals(MCphone.getVersion(), ChangelogStore.read(record));
        host.stop();
        host = new Main(dir);
        // After a restart Dev sees no screen, since the record already holds this version.
        assertEquals("screen none\n", run("frame"));
        // Alex has no record yet, so logging in as Alex brings the prompt.
        assertTrue(run("login Alex", "frame").startsWith("screen ChangelogPrompt"));
        // An older version in Dev's record makes the prompt show again after the next restart.
        Files.writeString(record, "0.9");
        host.stop();
        host = new Main(dir);
        assertTrue(run("frame").contains("text \"Close\""));
    }

    @Test
    void unreadableRecordShowsNoPrompt() throws Exception {
        host = new Main(dir);
        // Making the record path a directory leaves it unreadable as a file, and then no prompt is
        // shown.
        Files.createDirectories(record("Dev"));
        assertEquals("screen none\n", run("login Dev", "frame"));
    }
}
