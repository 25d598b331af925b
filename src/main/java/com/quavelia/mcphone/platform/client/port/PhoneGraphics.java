package com.quavelia.mcphone.platform.client.port;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The graphics the phone draws through (version seam). It draws into the frame it wraps: same
 * pose, scissor, colour and output.
 */
public class PhoneGraphics extends GuiGraphics {
    public PhoneGraphics(GuiGraphics frame) {
        super(frame);
    }
}
