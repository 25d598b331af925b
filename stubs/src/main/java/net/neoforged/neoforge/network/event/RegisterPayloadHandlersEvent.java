// Stand-in for NeoForge's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent (mod bus).
package net.neoforged.neoforge.network.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** What the mod registered, by payload id: read by the host's network loop. */
    public final Map<ResourceLocation, PayloadRegistrar.Entry<?>> toServer = new LinkedHashMap<>();
    public final Map<ResourceLocation, PayloadRegistrar.Entry<?>> toClient = new LinkedHashMap<>();

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(toServer, toClient);
    }
}
