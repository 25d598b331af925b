/*
 * Checks how ChatContactDirectory groups contacts into letter sections and filters them by a
 * search query. It also checks how ChatContactScroll turns those sections into rows with fixed
 * heights, jumps to a letter's header and keeps its offset within the content. The sections the
 * directory returns are what the scroll test passes to update.
 */
package com.quavelia.mcphone.feature.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ChatContactRulesTest {
    private static ChatContactDirectory.Contact c(String name) {
        // A name-based UUID gives each contact the same id on every run.
        return new ChatContactDirectory.Contact(UUID.nameUUIDFromBytes(name.getBytes()), name, false);
    }

    private static final List<ChatContactDirectory.Contact> PEOPLE =
            List.of(c("bob"), c("Alice"), c("alex"), c("Zed"), c("_x"), c("9lives"), c("Émile"));

    @Test
    void sectionsFollowTheRailAndSearchFilters() {
        var directory = new ChatContactDirectory();
        // A query of only spaces filters nothing.
        var all = directory.sections(PEOPLE, "  ");
        // Names that start with a digit, an underscore or an accented letter all land in the
        // trailing "#" section.
        assertEquals(List.of("A", "B", "Z", "#"), all.stream().map(ChatContactDirectory.Section::letter).toList());
        // Order within a section ignores case, so "alex" comes before "Alice".
        assertEquals(List.of("alex", "Alice"), all.get(0).contacts().stream().map(ChatContactDirectory.Contact::name).toList());
        assertEquals(List.of("9lives", "_x", "Émile"), all.get(3).contacts().stream().map(ChatContactDirectory.Contact::name).toList());
        assertThrows(UnsupportedOperationException.class, () -> all.add(all.get(0)));

        // The query is trimmed and matched without regard to case, which picks only alex and
        // Alice.
        var found = directory.sections(PEOPLE, " AL ");
        assertEquals(1, found.size());
        assertEquals(2, found.get(0).contacts().size());
        assertTrue(directory.sections(PEOPLE, "nobody").isEmpty());
    }

    @Test
    void scrollJumpsToALetterAndClamps() {
        var scroll = new ChatContactScroll();
        assertNull(scroll.firstLetter());
        var sections = new ChatContactDirectory().sections(PEOPLE, "");
        // A: 9+48, B: 9+24, Z: 9+24, #: 9+72 = 204 px of content, 104 past a 100 px view.
        scroll.update(sections, 100);
        // Each section is a 9 px letter row followed by 24 px contact rows, so A's rows start at
        // 0, 9 and 33, and B's header starts at 57.
        assertEquals(List.of(0, 9, 33, 57, 66, 90, 99, 123, 132, 156, 180), scroll.rows().stream().map(ChatContactScroll.Row::top).toList());
        scroll.jump("B", 100);
        assertEquals(57, scroll.offset());
        assertEquals("B", scroll.firstLetter());
        scroll.jump("#", 100);
        assertEquals(104, scroll.offset(), "the last letter only scrolls as far as the end");
        scroll.jump("Q", 100);
        assertEquals(104, scroll.offset());
        // At the end, scrolling by -1 cannot go further and reports false, while +1 moves 24 px
        // back up, from 104 to 80.
        assertFalse(scroll.scroll(-1, 100));
        assertTrue(scroll.scroll(1, 100));
        assertEquals(80, scroll.offset());
        // A refresh keeps the offset, re-clamped to the shorter list.
        scroll.update(sections.subList(0, 2), 50);
        // Sections A and B give 57 + 33 = 90 px, so a 50 px view allows at most 40, and 80 drops
        // to 40.
        assertEquals(40, scroll.offset());
        scroll.update(sections.subList(0, 1), 100);
        // Section A alone is 57 px, shorter than the 100 px view, so the offset goes to 0.
        assertEquals(0, scroll.offset());
    }
}
