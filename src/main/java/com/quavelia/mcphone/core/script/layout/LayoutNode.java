package com.quavelia.mcphone.core.script.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A document node placed on screen. x and y are relative to the layout root; the children of a
 * scroller are in its content space (the renderer shifts them up by scroll). The key is the node's
 * path in the document, so it stays the same across layouts.
 */
public final class LayoutNode {
    public final UiNode node;
    public final Style style;
    public final String key;
    public final List<LayoutNode> children = new ArrayList<>();
    public int x, y, w, h;
    /** Scrollers only: the vertical offset and the height of each child's row, in px. */
    public int scroll, itemHeight;

    LayoutNode(UiNode node, String key) {
        this.node = node; this.key = key; this.style = Style.of(node);
        for (int i = 0; i < node.children().size(); i++) children.add(new LayoutNode(node.children().get(i), key + "/" + i));
    }
}
