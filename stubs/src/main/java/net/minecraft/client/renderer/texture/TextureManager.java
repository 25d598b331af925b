// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager: textures by id;
// a replaced or released texture is closed.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * An id that was never registered gives null in this stub. The real manager loads a texture
     * from resources for that id and registers it.
     */
    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }

    public void release(ResourceLocation id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) old.close();
    }
}
