/*
 * Drives ChatMessageMenu against a FavoriteStore kept in a temporary folder and a list that
 * collects whatever the menu copies. The choose helper opens the menu, renders it and clicks the
 * middle of one row, so each check covers one entry. The test goes through the copy, favorite,
 * delete and reply rows for a text message and for an image. It also checks that the menu closes
 * after every choice, including a click that lands on no row.
 */
package com.quavelia.mcphone.feature.chat.client.messageaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.ImageBody;
import com.quavelia.mcphone.feature.chat.client.favorite.FavoriteStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatMessageMenuTest {
    @TempDir Path dir;
    final List<String> clipboard = new ArrayList<>();

    /** Opens the menu at 100,10 in a 200x200 area, renders it and chooses entry i (rows are 14 px from y 12). */
    ChatMessageMenu.Choice choose(ChatMessageMenu menu, ChatMessage m, boolean replies, int i) {
        menu.open(100, 10, m, "Alex", "Builders", replies);
        menu.render(new GuiGraphics(200, 200), new Font(), 0, 0, 200, 200, 0, 0);
        // x 90 and y 12 + i * 14 + 5 hit the middle of row i; for i = 2 that is y 45, inside the
        // row that spans 40 to 54.
        return menu.choose(90, 12 + i * 14 + 5, 0);
    }

    @Test
    void eachEntryIsDoneOnceAndTheMenuAlwaysCloses() {
        FavoriteStore store = new FavoriteStore(dir.resolve("f.json"));
        ChatMessageMenu menu = new ChatMessageMenu(() -> store, clipboard::add);
        ChatMessage text = ChatMessage.text(UUID.randomUUID(), "hello", 1L);
        assertEquals("mcphone.chat.message_action.copied", choose(menu, text, false, 0).status());
        assertEquals(List.of("hello"), clipboard);
        assertFalse(menu.isOpen());
        assertEquals("mcphone.chat.favorite.ok", choose(menu, text, false, 1).status());
        // Favoriting the same message a second time reports duplicate instead of adding it again,
        // and the stored favorite keeps the group name passed to open as its source.
        assertEquals("mcphone.chat.favorite.duplicate", choose(menu, text, false, 1).status());
        assertEquals("Builders", store.snapshot().get(0).sourceName());
        assertTrue(choose(menu, text, false, 2).delete());
        assertTrue(choose(menu, text, true, 3).reply());
        // The reply row exists only when open is told that replies are taken, so index 3 returns
        // null without it.
        assertNull(choose(menu, text, false, 3), "no reply entry where replies are not taken");
        menu.open(100, 10, text, "Alex", "Builders", false);
        // A click at 5,150 lands on no row: it yields null and still closes the menu.
        assertNull(menu.choose(5, 150, 0));
        assertFalse(menu.isOpen());

        ChatMessage image = new ChatMessage(UUID.randomUUID(), 1L, new ImageBody(UUID.randomUUID(), 8, 6, 1, 0));
        // An image has no copy row, so row 0 yields null while delete at row 2 still works, and
        // the clipboard keeps only the earlier text.
        assertNull(choose(menu, image, false, 0), "an image has nothing to copy");
        assertTrue(choose(menu, image, false, 2).delete());
        assertEquals(List.of("hello"), clipboard);
    }
}
