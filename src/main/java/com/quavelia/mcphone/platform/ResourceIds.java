package com.quavelia.mcphone.platform;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;

public final class ResourceIds {
    private ResourceIds() {}

    /**
     * Builds an {@link ResourceLocation}; {@code ResourceLocation.tryBuild} returns null on invalid input,
     * which is turned into an {@link ResourceLocationException} here.
     */
    public static ResourceLocation create(String namespace, String path) {
        ResourceLocation id = ResourceLocation.tryBuild(namespace, path);
        // The exception message carries the full namespace:path, which spares callers a null
        // check.
        if (id == null) {
            throw new ResourceLocationException("Invalid resource location: " + namespace + ":" + path);
        }
        return id;
    }
}
