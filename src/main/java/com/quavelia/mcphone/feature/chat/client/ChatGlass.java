package com.quavelia.mcphone.feature.chat.client;

/** Colours of the translucent chat surfaces for light and dark text themes. */
public final class ChatGlass {
    private ChatGlass() {}

    public enum Surface { CARD, BUTTON, MENU, NAVIGATION }

    /** ARGB colours of the top half, the bottom half and the border. */
    record Palette(int top, int bottom, int border) {}

    static Palette palette(Surface surface, boolean darkText, boolean hot) {
        // Dark text sits on light glass, light text on dark glass; hot surfaces are more opaque.
        int base = darkText ? 0xFFFFFF : 0x101418;
        int alpha = switch (surface) {
            case CARD -> 0x50;
            case BUTTON -> 0x68;
            case MENU -> 0xD8;
            case NAVIGATION -> 0x90;
        } + (hot ? 0x30 : 0);
        return new Palette(alpha << 24 | base, (alpha - 0x10) << 24 | base,
                (darkText ? 0x30000000 : 0x30FFFFFF) + (hot ? 0x30000000 : 0));
    }
}
