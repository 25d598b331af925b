/*
 * Gives the phone's text colours by role; every getter reads the preset that current returns,
 * which is always LIGHT_TEXT.
 */
package com.quavelia.mcphone.core.client;

/** Text colours of the current preset. */
public final class FontPalette {
    private FontPalette() {}

    public static FontPreset current() {
        return FontPreset.LIGHT_TEXT;
    }

    public static int title() { return current().title; }

    public static int body() { return current().body; }

    public static int subtle() { return current().subtle; }

    public static int dim() { return current().dim; }

    public static int danger() { return current().danger; }

    public static int notice() { return current().notice; }

    public static int link() { return current().link; }
}
