package com.quavelia.mcphone.platform.client.port;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** The single-line editor the phone uses (version seam), with the mouse/key/char input API. */
public class PhoneEditBox extends EditBox {
    public PhoneEditBox(Font font, int x, int y, int width, int height, Component message) {
        super(font, x, y, width, height, message);
    }
}
