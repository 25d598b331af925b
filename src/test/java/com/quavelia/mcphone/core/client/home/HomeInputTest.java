/*
 * Checks how the home pointer tracker tells a click, an icon drag and a page swipe apart, using
 * only press, drag and release coordinates.
 */
package com.quavelia.mcphone.core.client.home;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HomeInputTest {
    private final HomeInput input = new HomeInput(3, 24);

    @Test
    void pressAndReleaseOnTheSameIconIsAClick() {
        input.press("chat", 10, 10);
        // A move of 2 by 1 stays a click when it is released on the pressed icon.
        input.drag(12, 11);
        assertEquals(new HomeInput.Release(true, false, "chat"), input.release("chat", 12, 11));
        input.press("chat", 10, 10);
        // The same short press released over another icon is not a click.
        assertEquals(new HomeInput.Release(false, false, "chat"), input.release("notes", 40, 10));
    }

    @Test
    void travelPastTheThresholdDragsTheIcon() {
        input.press("chat", 10, 10);
        // 50 units of travel start a drag, and drag returns 0, so there is no page change.
        assertEquals(0, input.drag(60, 10));
        assertTrue(input.dragging());
        assertEquals(new HomeInput.Release(false, true, "chat"), input.release("chat", 60, 10));
        assertFalse(input.pressed());
    }

    @Test
    void aPressOnEmptySpaceSwipesPagesAndNeverDrags() {
        input.press(null, 100, 10);
        // From a press on empty space at x 100: moving to 90 gives 0, to 70 gives 1, to 60 gives 0
        // again, and back to 100 gives -1.
        assertEquals(0, input.drag(90, 10));
        assertEquals(1, input.drag(70, 10));
        assertEquals(0, input.drag(60, 10));
        assertEquals(-1, input.drag(100, 10));
        assertFalse(input.dragging());
        assertEquals(new HomeInput.Release(false, false, null), input.release(null, 100, 10));
    }
}
