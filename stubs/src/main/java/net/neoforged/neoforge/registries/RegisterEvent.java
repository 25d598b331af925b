// Stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent (mod bus): objects registered by id.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    /** Everything registered, by id: the host's registry. */
    public final Map<ResourceLocation, Object> registered = new LinkedHashMap<>();

    public <T> T register(ResourceLocation id, Supplier<T> value) {
        T object = value.get();
        if (registered.putIfAbsent(id, object) != null) throw new IllegalStateException("Duplicate registration " + id);
        return object;
    }
}
