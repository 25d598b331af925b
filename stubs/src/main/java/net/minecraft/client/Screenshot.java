// Stand-in for Minecraft's net.minecraft.client.Screenshot: reads the render target into an image.
// Nothing is rendered here, so the image is the target's size in opaque black.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Consumer;

public final class Screenshot {
    private Screenshot() {
    }

    public static void takeScreenshot(RenderTarget target, Consumer<NativeImage> receiver) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++) {
            for (int x = 0; x < target.width; x++) image.setPixelABGR(x, y, 0xFF000000);
        }
        receiver.accept(image);
    }
}
