package com.quavelia.mcphone.core.client;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Optional skin textures for phone elements, at assets/mcphone/textures/skin/NAME.png; an element
 * whose texture is not shipped is drawn by the caller's fallback.
 */
public final class PhoneSkin {
    public enum Element {
        CHAT_INPUT_BAR, CHAT_FAVORITE, CHAT_GITHUB, CHAT_SPONSOR, CHAT_SETTINGS;

        private final String path = "textures/skin/" + name().toLowerCase(Locale.ROOT) + ".png";
    }

    private static final Map<Element, Boolean> PRESENT = new EnumMap<>(Element.class);

    private PhoneSkin() {}

    /** Draws the element's texture (tinted by the current colour) into the box; false when there is none. */
    public static boolean draw(GuiGraphics g, Element element, int x, int y, int w, int h) {
        boolean present = PRESENT.computeIfAbsent(element,
                e -> PhoneSkin.class.getResource("/assets/mcphone/" + e.path) != null);
        if (present) GuiUtil.drawTexture(g, ResourceLocation.fromNamespaceAndPath("mcphone", element.path), x, y, w, h, w, h);
        return present;
    }

    /** The skin's text colour for the element; the skins shipped here set none, so the fallback. */
    public static int textColor(Element element, int fallback) {
        return fallback;
    }
}
