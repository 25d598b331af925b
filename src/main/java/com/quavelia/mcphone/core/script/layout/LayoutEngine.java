package com.quavelia.mcphone.core.script.layout;

/**
 * Places a document: a column stacks its children (its "gap" apart), text is one line, inputs and
 * text areas take their "height". A scroller is "height" tall and gives each child a row of
 * "item-height"; its children are placed only as they come into view (layoutItem).
 */
public final class LayoutEngine {
    private LayoutEngine() {}

    public static LayoutNode layout(UiNode root, int width, int height, TextMeasure measure) {
        var node = new LayoutNode(root, "0");
        place(node, 0, 0, width, measure);
        node.h = height;
        return node;
    }

    public static void layoutItem(LayoutNode scroller, int index, TextMeasure measure) {
        LayoutNode item = scroller.children.get(index);
        place(item, scroller.x + scroller.style.padLeft(), scroller.y + index * scroller.itemHeight,
            scroller.w - scroller.style.padLeft() - scroller.style.padRight(), measure);
        item.h = scroller.itemHeight;
    }

    private static void place(LayoutNode node, int x, int y, int width, TextMeasure measure) {
        Style style = node.style;
        node.x = x; node.y = y; node.w = width;
        int height = node.node.num("height", node.node.type().height);
        switch (node.node.type()) {
            case COLUMN -> {
                int gap = node.node.num("gap", 0), at = y + style.padTop();
                for (LayoutNode child : node.children) {
                    place(child, x + style.padLeft(), at, width - style.padLeft() - style.padRight(), measure);
                    at += child.h + gap;
                }
                if (height == 0) height = at - y - (node.children.isEmpty() ? 0 : gap) + style.padBottom();
            }
            case TEXT -> { if (height == 0) height = measure.lineHeight() + style.padTop() + style.padBottom(); }
            case SCROLL -> {
                // Children keep no size until layoutItem places them.
                node.itemHeight = Math.max(1, node.node.num("item-height", measure.lineHeight() + 3));
            }
            default -> {}
        }
        node.h = height;
    }
}
