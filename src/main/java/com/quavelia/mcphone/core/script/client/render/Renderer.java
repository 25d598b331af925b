/*
 * Draws a laid-out tree onto a phone canvas and answers hit-tests on it, with both sharing the
 * same scroller arithmetic. draw and collect both use childRange, so only the children a scroller
 * shows are drawn or can be hit. draw also clamps each scroller's offset and places each visible
 * item through LayoutEngine.layoutItem just before drawing it. collect does neither, so hit-tests
 * rely on the offsets and item positions the last draw left behind.
 */
package com.quavelia.mcphone.core.script.client.render;

import com.quavelia.mcphone.api.client.ui.PhoneCanvas;
import com.quavelia.mcphone.core.script.layout.LayoutEngine;
import com.quavelia.mcphone.core.script.layout.LayoutNode;
import com.quavelia.mcphone.core.script.layout.NodeType;
import com.quavelia.mcphone.core.script.layout.TextMeasure;
import com.quavelia.mcphone.core.script.layout.UiState;

import java.util.ArrayList;
import java.util.List;

/** Draws a laid-out document and answers where its scrollers and enabled editors are. */
public final class Renderer {
    private Renderer() {}

    public static boolean isScroller(LayoutNode node) { return node.node.type() == NodeType.SCROLL; }

    /** The scroller's offset, kept within [0, content - viewport]. */
    public static int clampScroll(LayoutNode node) {
        // Content height is children × itemHeight: 5 children of 12 px in a 40 px viewport allow
        // 0..20. A list shorter than the viewport gives a negative upper bound, and max turns it
        // into 0. The result is written back to node.scroll.
        node.scroll = Math.max(0, Math.min(node.scroll, node.children.size() * node.itemHeight - node.h));
        return node.scroll;
    }

    /** First and last (inclusive) child in view at that offset; last < first when none is. */
    public static int[] childRange(LayoutNode node, int scroll) {
        int size = node.children.size();
        // {0, -1} makes every caller's inclusive loop run zero times.
        if (size == 0 || node.h <= 0) return new int[] {0, -1};
        // With itemHeight 12, h 40 and scroll 20, first is 20/12 = 1 and last is 59/12 = 4. With
        // only 3 children, both are capped at 2.
        return new int[] {Math.min(size - 1, scroll / node.itemHeight),
            Math.min(size - 1, (scroll + node.h - 1) / node.itemHeight)};
    }

    /** An editor is disabled by "disabled": "true" or by naming a state key that holds true. */
    public static boolean isEnabled(LayoutNode node, UiState state) {
        String disabled = node.node.str("disabled", "false");
        // Any value other than "true" is looked up as a state key. Only Boolean.TRUE disables, so
        // a missing key or a non-boolean value leaves the editor enabled.
        return !disabled.equals("true") && !Boolean.TRUE.equals(state.get(disabled));
    }

    /** The nodes under a layout-relative point, outermost first. */
    public static List<LayoutNode> at(LayoutNode root, double x, double y) {
        var path = new ArrayList<LayoutNode>();
        collect(root, x, y, path);
        return path;
    }

    private static void collect(LayoutNode node, double x, double y, List<LayoutNode> path) {
        // Bounds are half-open, so a point on the right or bottom edge is outside the node.
        if (x < node.x || y < node.y || x >= node.x + node.w || y >= node.y + node.h) return;
        path.add(node);
        // The loops below stop as soon as one child has added to the path, so at most one child
        // per level is entered; among overlapping siblings, the first in list order wins.
        int size = path.size();
        if (isScroller(node)) {
            int[] range = childRange(node, node.scroll);
            // Adding scroll turns a viewport y into the content space that scroller children are
            // placed in.
            for (int i = range[0]; i <= range[1] && path.size() == size; i++) collect(node.children.get(i), x, y + node.scroll, path);
        } else for (LayoutNode child : node.children) if (path.size() == size) collect(child, x, y, path);
    }

    /** Draws the tree at (ox, oy); scrollers clip their children and place those in view. */
    public static void draw(LayoutNode node, UiState state, TextInputs inputs, PhoneCanvas canvas, TextMeasure measure, int ox, int oy) {
        int x = node.x + ox, y = node.y + oy;
        var theme = canvas.style();
        var g = canvas.graphics();
        switch (node.node.type()) {
            case TEXT -> {
                String bind = node.node.str("bind", "");
                String text = bind.isEmpty() ? node.node.str("text", "") : state.getString(bind);
                // Text is cut to the inner width; max(0, …) covers padding wider than the node.
                g.drawString(canvas.font(), canvas.font().plainSubstrByWidth(text, Math.max(0, node.w - node.style.padLeft() - node.style.padRight())),
                    x + node.style.padLeft(), y + node.style.padTop(), theme.textColor(), false);
            }
            case INPUT, TEXTAREA -> {
                boolean enabled = isEnabled(node, state);
                g.renderOutline(x, y, node.w, node.h, theme.subtleColor());
                // Here, being enabled only changes the text colour.
                inputs.draw(node, canvas, enabled ? theme.textColor() : theme.subtleColor());
            }
            case SCROLL -> {
                canvas.clipped(x, y, node.w, node.h, () -> {
                    int scroll = clampScroll(node);
                    int[] range = childRange(node, scroll);
                    for (int i = range[0]; i <= range[1]; i++) {
                        // Items get their position lazily, right before they are drawn.
                        LayoutEngine.layoutItem(node, i, measure);
                        draw(node.children.get(i), state, inputs, canvas, measure, ox, oy - scroll);
                    }
                });
                // Returning skips the shared child loop below, which would draw every child
                // unclipped and unscrolled.
                return;
            }
            default -> {}
        }
        for (LayoutNode child : node.children) draw(child, state, inputs, canvas, measure, ox, oy);
    }
}
