// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: registers a mod's payloads.
// Handlers run on the host's main thread (the server or client tick), as NeoForge's default does.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private final Map<ResourceLocation, Entry<?>> toServer;
    private final Map<ResourceLocation, Entry<?>> toClient;

    /**
     * Keeps no version and never closes: calls after the event still add to the maps, and no
     * version is compared between sides, both of which NeoForge enforces.
     */
    public PayloadRegistrar(Map<ResourceLocation, Entry<?>> toServer, Map<ResourceLocation, Entry<?>> toClient) {
        this.toServer = toServer;
        this.toClient = toClient;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(toServer, type, new Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(toClient, type, new Entry<>(codec, handler));
        return this;
    }

    private static void add(Map<ResourceLocation, Entry<?>> map, CustomPacketPayload.Type<?> type, Entry<?> entry) {
        if (map.putIfAbsent(type.id(), entry) != null)
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
    }
}
