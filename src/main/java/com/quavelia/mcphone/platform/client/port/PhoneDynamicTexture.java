package com.quavelia.mcphone.platform.client.port;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

/** Dynamic texture with a fixed label, used for phone images. */
public class PhoneDynamicTexture extends DynamicTexture {
    public PhoneDynamicTexture(NativeImage image) {
        // The supplier returns one constant, so every instance carries the same label.
        super(() -> "MCphone \u56fe\u7247", image);
    }
}
