package com.quavelia.mcphone.api.client.ui;

import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import net.minecraft.client.gui.Font;

/** What a scripted UI draws on: the graphics, font, pointer and theme of one frame. */
public interface PhoneCanvas {
    /** Colours of a scripted UI. */
    record Theme(int textColor, int subtleColor) {}

    PhoneGraphics graphics();

    Font font();

    int mouseX();

    int mouseY();

    float partialTick();

    Theme style();

    /** Runs body with drawing clipped to the rectangle. */
    default void clipped(int x, int y, int w, int h, Runnable body) {
        graphics().enableScissor(x, y, x + w, y + h);
        body.run();
        graphics().disableScissor();
    }

    /** Runs body with its own transform, restored afterwards. */
    default void transformed(Runnable body) {
        graphics().pose().pushPose();
        body.run();
        graphics().pose().popPose();
    }
}
