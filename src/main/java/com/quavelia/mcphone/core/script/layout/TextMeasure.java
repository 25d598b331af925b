package com.quavelia.mcphone.core.script.layout;

/** Text metrics for layout and text editing. */
public interface TextMeasure {
    int width(String text);

    int lineHeight();
}
