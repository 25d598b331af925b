/*
 * Tests the home arrangement model on its own: grouping, renaming, joining and moving entries,
 * saving to JSON and loading back, and syncing with the registered apps.
 */
package com.quavelia.mcphone.core.client.home;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HomeArrangementTest {
    @TempDir
    Path dir;

    @Test
    void theArrangementIsSavedAndReadBack() throws Exception {
        HomeArrangement home = new HomeArrangement();
        home.sync(List.of("a", "b", "c", "d"));
        // The first folder made gets the id folder1, which the next steps use.
        home.group("b", "d", "Tools");
        home.rename("folder1", "Games");
        home.join("folder1", List.of("a"));
        home.move("c", 0);
        Path file = dir.resolve("mcphone/home_layout.json");
        home.save(file);
        List<HomeArrangement.Entry> expected = List.of(new HomeArrangement.App("c"),
                new HomeArrangement.Folder("folder1", "Games", List.of("b", "d", "a")));
        // Moving c to index 0 puts it before the folder, which holds b, d and then the joined a.
        assertEquals(expected, HomeArrangement.load(file).entries());
        // An app left registered nowhere drops off the grid; a new one comes at the end.
        HomeArrangement read = HomeArrangement.load(file);
        // c is no longer registered, so it is dropped; a stays in its folder, and the new e is
        // appended.
        read.sync(List.of("a", "b", "d", "e"));
        assertEquals(List.of(expected.get(1), new HomeArrangement.App("e")), read.entries());
    }

    @Test
    void theLastAppTakenOutOfAFolderRemovesTheFolder() {
        HomeArrangement home = new HomeArrangement();
        home.sync(List.of("a", "b"));
        home.group("a", "b", "F");
        home.move("b", 5);
        // Taking a out as well empties the folder, which then disappears and leaves a and b as
        // loose apps.
        home.move("a", 0);
        assertEquals(List.of(new HomeArrangement.App("a"), new HomeArrangement.App("b")), home.entries());
    }

    @Test
    void aDamagedFileGivesAnEmptyHome() throws Exception {
        Path file = dir.resolve("home.json");
        // The JSON is cut off mid-entry, so load returns no entries instead of failing.
        Files.writeString(file, "{\"entries\":[{\"folder\":1}");
        assertEquals(List.of(), HomeArrangement.load(file).entries());
    }
}
