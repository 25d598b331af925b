package com.quavelia.mcphone.core.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.quavelia.mcphone.platform.client.port.PhoneDynamicTexture;

import java.awt.image.BufferedImage;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Images turned into textures the phone can draw. */
public final class ImageCodec {
    public record Texture(ResourceLocation location, int width, int height) {}

    private static int next;

    private ImageCodec() {}

    /** Registers the image as a new dynamic texture; the texture owns the image from here on. */
    public static Texture upload(NativeImage image, String prefix) {
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath("mcphone", "dynamic/" + prefix + next++);
        Minecraft.getInstance().getTextureManager().register(location, new PhoneDynamicTexture(image));
        return new Texture(location, image.getWidth(), image.getHeight());
    }

    /** Copies ARGB pixels into a new ABGR native image. */
    public static NativeImage toNative(BufferedImage source) {
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int argb = source.getRGB(x, y);
                image.setPixelABGR(x, y, argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF);
            }
        }
        return image;
    }

    /** Frees the texture and its image; null is ignored. */
    public static void release(Texture texture) {
        if (texture != null) Minecraft.getInstance().getTextureManager().release(texture.location());
    }
}
