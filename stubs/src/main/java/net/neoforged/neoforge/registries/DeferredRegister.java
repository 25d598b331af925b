// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: a mod's objects, registered on RegisterEvent.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public abstract class DeferredRegister {
    public static Items createItems(String namespace) { return new Items(namespace); }

    public static final class Items extends DeferredRegister {
        private final String namespace;
        private final Map<DeferredItem<?>, Supplier<? extends Item>> entries = new LinkedHashMap<>();

        private Items(String namespace) { this.namespace = namespace; }

        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> factory) {
            DeferredItem<I> holder = new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(namespace, name));
            entries.put(holder, factory);
            return holder;
        }

        @SuppressWarnings("unchecked")
        public void register(IEventBus modBus) {
            // The listener registers on every RegisterEvent without checking its registry, whereas
            // NeoForge fires the event once per registry and registers only on the matching one.
            modBus.addListener(RegisterEvent.class, event -> entries.forEach((holder, factory) ->
                    ((DeferredItem<Item>) holder).value = event.register(holder.getId(), factory)));
        }
    }
}
