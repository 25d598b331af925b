// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredItem: an item filled in when registration runs.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class DeferredItem<I extends Item> implements Supplier<I> {
    private final ResourceLocation id;
    /**
     * Set only by DeferredRegister.Items, whereas NeoForge's holder reads its registry.
     */
    I value;

    DeferredItem(ResourceLocation id) { this.id = id; }

    public ResourceLocation getId() { return id; }

    @Override
    public I get() {
        if (value == null) throw new IllegalStateException("Item not registered yet: " + id);
        return value;
    }
}
