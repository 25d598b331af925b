/*
 * Checks the changelog's rules without a running host. The tests cover when to notify, and reading
 * releases from JSON with their language fallbacks. They also parse link markup in entries, and
 * store the last shown version in one file per player and scope.
 */
package com.quavelia.mcphone.feature.settings.client.changelog;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangelogRulesTest {
    @Test
    void notifiesOnlyForAnEntryNotYetShown() {
        // A blank last-shown value counts as never shown, so a new version notifies; equal
        // versions, a false third argument or a blank version give no notice.
        assertTrue(Changelog.shouldNotify("1.1.0", "", true));
        assertTrue(Changelog.shouldNotify("1.1.0", "1.0.0", true));
        assertFalse(Changelog.shouldNotify("1.1.0", "1.1.0", true));
        assertFalse(Changelog.shouldNotify("1.1.0", "", false));
        assertFalse(Changelog.shouldNotify(" ", "", true));
    }

    @Test
    void readsReleasesAndFallsBackToEnglishThenTheFirstLanguage() {
        List<Changelog.Release> releases = Changelog.read(new StringReader("""
                [{"version":"next","sections":{"zh_cn":[{"title":"新","entries":["a"]}]}},
                 {"version":"1.0.0","date":"2026-01-02","sections":{
                   "de_de":[{"title":"Neu","entries":[]}],"en_us":[{"title":"New","entries":["b"]}]}}]"""));
        // A release without "date" reads as an empty string.
        assertEquals("", releases.get(0).date());
        // "next" has only zh_cn, so asking for en_us falls back to the first language listed.
        assertEquals("新", releases.get(0).sections("en_us").get(0).title());
        assertEquals("Neu", releases.get(1).sections("de_de").get(0).title());
        // fr_fr is absent from 1.0.0, so English is chosen over the earlier de_de.
        assertEquals("New", releases.get(1).sections("fr_fr").get(0).title());
        // A release with no "sections" gives an empty list for any language.
        assertEquals(List.of(), Changelog.read(new StringReader("[{\"version\":\"2\"}]")).get(0).sections("en_us"));
        assertSame(releases.get(1), Changelog.current(releases, "1.0.0"));
        // Though a release named "next" exists, `current` gives null for it.
        assertNull(Changelog.current(releases, "next"));
        // Truncated JSON makes `read` throw.
        assertThrows(Exception.class, () -> Changelog.read(new StringReader("{\"version\":")));
    }

    @Test
    void linkMarkupKeepsLabelsAndOpensOnlyWebAddresses() {
        ChangelogText.Entry entry = ChangelogText.parse(
                "See [site](http://example.org/), [Docs](HTTPS://example.org/d?q=1) or [x](file:///etc/passwd) [y](https:nohost) [z](https://x.org");
        // Only links whose address starts http or https in any case, has a host and closes its
        // parenthesis become links; the rest stay in the text as written.
        assertEquals("See site, Docs or [x](file:///etc/passwd) [y](https:nohost) [z](https://x.org", entry.text());
        assertEquals(List.of(new ChangelogText.Link("site", "http://example.org/"),
                new ChangelogText.Link("Docs", "HTTPS://example.org/d?q=1")), entry.links());
        // An empty label is not link markup and stays as plain text.
        assertEquals(new ChangelogText.Entry("[] plain", List.of()), ChangelogText.parse("[] plain"));
    }

    @Test
    void recordRoundTripPerPlayerAndScope(@TempDir Path dir) throws Exception {
        UUID player = UUID.randomUUID();
        Path record = ChangelogStore.path(dir, player, "remote:play.example.org:25565");
        // A record that does not exist yet reads as "".
        assertEquals("", ChangelogStore.read(record));
        ChangelogStore.shown(record, "1.0.0");
        assertEquals("1.0.0", ChangelogStore.read(record));
        ChangelogStore.shown(record, "1.1.0");
        assertEquals("1.1.0", ChangelogStore.read(record));
        assertNotEquals(record, ChangelogStore.path(dir, UUID.randomUUID(), "remote:play.example.org:25565"));
        // Reading trims surrounding whitespace and the line break.
        Files.writeString(record, " 1.1.0\n");
        assertEquals("1.1.0", ChangelogStore.read(record));
    }

    @Test
    void blankScopeStillNamesAFileOfItsOwn(@TempDir Path dir) throws Exception {
        UUID player = UUID.randomUUID();
        Path blank = ChangelogStore.path(dir, player, "");
        // An empty scope still maps to a file in the player's folder under mcphone/changelog,
        // distinct from a scope of one space.
        assertEquals(dir.resolve("mcphone/changelog/" + player), blank.getParent());
        assertNotEquals(blank, ChangelogStore.path(dir, player, " "));
        ChangelogStore.shown(blank, "1.0.0");
        assertEquals("1.0.0", ChangelogStore.read(blank));
    }
}
