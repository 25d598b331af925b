/*
 * Checks the home grid's geometry helpers without a screen: page counts, page clamping, slot hits,
 * drop indexes and list reordering.
 */
package com.quavelia.mcphone.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HomeLayoutTest {
    @Test
    void pagesAreCountedAndClamped() {
        // Counts round up: 21 items at 20 per page need 2 pages, and no items need 0.
        assertEquals(0, HomeLayout.pageCount(0, 20));
        assertEquals(1, HomeLayout.pageCount(20, 20));
        assertEquals(2, HomeLayout.pageCount(21, 20));
        // 21 items make 2 pages, so page 5 clamps to the last index, 1.
        assertEquals(1, HomeLayout.clampPage(5, 21, 20));
        assertEquals(0, HomeLayout.clampPage(-1, 21, 20));
        assertEquals(0, HomeLayout.clampPage(3, 0, 20));
    }

    @Test
    void slotAndDropIndexAreClampedToTheGrid() {
        HomeLayout.Grid grid = new HomeLayout.Grid(10, 20, 4, 5, 36, 36, 24);
        assertEquals(-1, grid.hit(5, 30));
        assertEquals(5, grid.hit(50, 60));
        // Left of the grid counts as column 0, below it as the last row.
        assertEquals(0, grid.slotAt(4, 21));
        assertEquals(19, grid.slotAt(500, 900));
        // Page 1, slot 3 of 20 is index 23, clamped to the last of 22 items.
        assertEquals(21, HomeLayout.dropIndex(1, 3, 20, 22));
        assertEquals(7, HomeLayout.dropIndex(0, 7, 20, 22));
    }

    @Test
    void reorderMovesOneItemInPlace() {
        List<String> list = new ArrayList<>(List.of("a", "b", "c", "d"));
        HomeLayout.reorder(list, 0, 2);
        assertEquals(List.of("b", "c", "a", "d"), list);
        // A target index past the end leaves the list as it was.
        HomeLayout.reorder(list, 3, 9);
        assertEquals(List.of("b", "c", "a", "d"), list);
    }
}
