package com.quavelia.mcphone.core.script.client.render;

import com.quavelia.mcphone.core.script.layout.TextMeasure;

import net.minecraft.client.gui.Font;

/** Measures text exactly as the game font draws it. */
public final class FontMeasure implements TextMeasure {
    private final Font font;

    public FontMeasure(Font font) { this.font = font; }

    @Override public int width(String text) { return font.width(text); }

    @Override public int lineHeight() { return font.lineHeight; }
}
