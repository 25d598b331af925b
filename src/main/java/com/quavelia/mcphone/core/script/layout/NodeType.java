package com.quavelia.mcphone.core.script.layout;

import java.util.Locale;

/** The element types a UI document may use, with their default height (0: from content) and padding. */
public enum NodeType {
    COLUMN(0, 0), TEXT(0, 0), INPUT(20, 3), TEXTAREA(44, 3), SCROLL(60, 0);

    final int height, padding;

    NodeType(int height, int padding) { this.height = height; this.padding = padding; }

    /** Single-line inputs and text areas are edited through TextInputs. */
    public boolean textEditor() { return this == INPUT || this == TEXTAREA; }

    static NodeType of(String name) { return valueOf(name.toUpperCase(Locale.ROOT)); }
}
