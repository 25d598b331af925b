package com.quavelia.mcphone.platform.client.port;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The single-line editor the phone uses (version seam), with the mouse/key/char input API. */
public class PhoneEditBox extends EditBox {
    /** The first half of a surrogate pair typed as two chars, held until its second half comes. */
    private char highSurrogate;

    public PhoneEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }

    /**
     * A pair typed as two chars is joined and inserted whole, so a pair that no longer fits is
     * left out rather than leaving its first half in the text.
     */
    @Override
    public boolean charTyped(char c, int modifiers) {
        char high = highSurrogate;
        highSurrogate = Character.isHighSurrogate(c) ? c : 0;
        if (highSurrogate != 0) return true;
        if (high == 0 || !Character.isLowSurrogate(c)) return super.charTyped(c, modifiers);
        insertText(high + String.valueOf(c));
        return true;
    }
}
