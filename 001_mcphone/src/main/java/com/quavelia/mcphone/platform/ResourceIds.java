package com.quavelia.mcphone.platform;

import net.minecraft.IdentifierException;
import net.minecraft.resources.Identifier;

public final class ResourceIds {
    private ResourceIds() {}

    /**
     * Builds an {@link Identifier}; {@code Identifier.tryBuild} returns null on invalid input,
     * which is turned into an {@link IdentifierException} here.
     */
    public static Identifier create(String namespace, String path) {
        Identifier id = Identifier.tryBuild(namespace, path);
        // The exception message carries the full namespace:path, which spares callers a null
        // check.
        if (id == null) {
            throw new IdentifierException("Invalid resource location: " + namespace + ":" + path);
        }
        return id;
    }
}
