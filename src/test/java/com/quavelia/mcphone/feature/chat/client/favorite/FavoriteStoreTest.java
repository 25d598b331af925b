/*
 * Checks how FavoriteStore persists favorites. Entries added through one instance are read back
 * newest first by a new instance on the same file. Duplicates and entries beyond LIMIT are refused
 * with a Result code. A file that is not valid JSON makes the store unavailable, and the store
 * does not rewrite it.
 */
package com.quavelia.mcphone.feature.chat.client.favorite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FavoriteStoreTest {
    @TempDir Path dir;

    private static FavoriteText text(String s) {
        return new FavoriteText(UUID.randomUUID(), "Alex", "Builders", s);
    }

    @Test
    void keepsNewestFirstAcrossRestartsAndRefusesDuplicatesAndOverflow() {
        // The favorites folder does not exist yet, so the first add has to create it for a later
        // instance to read anything back.
        Path file = dir.resolve("favorites/player.json");
        FavoriteStore store = new FavoriteStore(file);
        FavoriteText first = text("first"), second = text("second");
        assertEquals(FavoriteStore.Result.OK, store.add(first));
        assertEquals(FavoriteStore.Result.OK, store.add(second));
        // Adding the same entry a second time is refused.
        assertEquals(FavoriteStore.Result.DUPLICATE, store.add(first));
        FavoriteStore again = new FavoriteStore(file);
        // A new instance lists second before first, so the latest add comes first.
        assertEquals(java.util.List.of(second, first), again.snapshot());
        assertEquals(FavoriteStore.Result.OK, again.remove(second.key()));
        // The removal is already on disk when a third instance reads the file.
        assertEquals(java.util.List.of(first), new FavoriteStore(file).snapshot());
        // again holds one entry, so LIMIT - 1 more adds fill it to LIMIT, and the next add reports
        // FULL.
        for (int i = 1; i < FavoriteStore.LIMIT; i++) again.add(text("t" + i));
        assertEquals(FavoriteStore.Result.FULL, again.add(text("one too many")));
    }

    @Test
    void anUnreadableFileMakesTheStoreUnavailableAndIsLeftAsItWas() throws Exception {
        Path file = dir.resolve("broken.json");
        Files.writeString(file, "{not json");
        FavoriteStore store = new FavoriteStore(file);
        assertFalse(store.available());
        assertEquals(FavoriteStore.Result.STORAGE_ERROR, store.add(text("x")));
        assertEquals(FavoriteStore.Result.STORAGE_ERROR, store.remove(UUID.randomUUID()));
        // Neither the failed load nor the refused add and remove replaced the broken content.
        assertEquals("{not json", Files.readString(file));
    }
}
