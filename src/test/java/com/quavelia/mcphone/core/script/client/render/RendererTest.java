/*
 * Lays out a padded column that holds a text line and a scroller of five 10 px items. The test
 * then checks which children Renderer.childRange reports at several scroll offsets and how far
 * clampScroll lets the scroller go. It also checks that LayoutEngine.layoutItem sizes an item on
 * demand and places it in content coordinates, which do not depend on the scroll offset.
 */
package com.quavelia.mcphone.core.script.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.quavelia.mcphone.core.script.layout.LayoutEngine;
import com.quavelia.mcphone.core.script.layout.LayoutNode;
import com.quavelia.mcphone.core.script.layout.UiNode;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.Font;

class RendererTest {
    @Test
    void aScrollerShowsTheChildrenInViewAndPlacesThemInContentSpace() {
        var ui = UiNode.parse(JsonParser.parseString("""
            {"type": "column", "padding": 2, "children": [{"type": "text", "text": "top"},
             {"type": "scroll", "height": 25, "item-height": 10, "children": [
              {"type": "text", "text": "0"}, {"type": "text", "text": "1"}, {"type": "text", "text": "2"},
              {"type": "text", "text": "3"}, {"type": "text", "text": "4"}]}]}""").getAsJsonObject());
        var measure = new FontMeasure(new Font());
        LayoutNode scroller = LayoutEngine.layout(ui, 100, 200, measure).children.get(1);
        // The scroller starts below the 2 px padding and the "top" text.
        assertEquals(11, scroller.y);
        // The view is 25 px over 10 px items, and the range includes both ends: offset 0 covers 0
        // to 25 and touches items 0 to 2, and offset 10 covers 10 to 35, which is items 1 to 3.
        assertArrayEquals(new int[] {0, 2}, Renderer.childRange(scroller, 0));
        assertArrayEquals(new int[] {1, 3}, Renderer.childRange(scroller, 10));
        // Offset 25 covers 25 to 50, and item 2, which spans 20 to 30, still overlaps that span.
        assertArrayEquals(new int[] {2, 4}, Renderer.childRange(scroller, 25));
        scroller.scroll = 99;
        // Five 10 px items give 50 px of content, so the 25 px view can scroll at most 25.
        assertEquals(25, Renderer.clampScroll(scroller));
        LayoutNode item = scroller.children.get(3);
        assertEquals(0, item.h);
        LayoutEngine.layoutItem(scroller, 3, measure);
        // x is the column's 2 px padding, y is the scroller's 11 plus three items of 10, and w is
        // 100 minus both paddings; the scroll of 99 set above does not move the item.
        assertArrayEquals(new int[] {2, 41, 96, 10}, new int[] {item.x, item.y, item.w, item.h});
        scroller.children.clear();
        // With no children the range is {0, -1}, so a loop from first to last that includes both
        // ends runs zero times.
        assertArrayEquals(new int[] {0, -1}, Renderer.childRange(scroller, 0));
    }
}
