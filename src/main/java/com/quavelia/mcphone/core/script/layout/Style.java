package com.quavelia.mcphone.core.script.layout;

/** Padding of a laid-out node, from its "padding" attribute or its type's default. */
public record Style(int padLeft, int padRight, int padTop, int padBottom) {
    static Style of(UiNode node) {
        int pad = node.num("padding", node.type().padding);
        return new Style(pad, pad, pad, pad);
    }
}
