package com.quavelia.mcphone.platform.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;

/** Desktop screen-to-image capture. */
public final class PhoneDesktopCapture {
    private PhoneDesktopCapture() {
    }

    /** Captures the main render target and hands the image to the receiver on the client thread. */
    public static void capture(Consumer<NativeImage> receiver) {
        Minecraft mc = Minecraft.getInstance();
        // mc.execute puts the receiver on the client thread whichever thread the screenshot
        // callback runs on.
        Screenshot.takeScreenshot(mc.getMainRenderTarget(), screenshot -> mc.execute(() -> receiver.accept(screenshot)));
    }

    /** Reads a pixel and swaps its red and blue channels to give ABGR order. */
    public static int readAbgr(NativeImage desktop, int x, int y) {
        int argb = desktop.getPixel(x, y);
        // Keeps bytes 3 and 1 and swaps bytes 0 and 2, so 0x11223344 becomes 0x11443322.
        return (argb & 0xFF00FF00) | ((argb & 0xFF) << 16) | ((argb >>> 16) & 0xFF);
    }
}
