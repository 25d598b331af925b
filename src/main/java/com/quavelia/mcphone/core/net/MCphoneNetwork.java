/*
 * Both directions of the mod's traffic pass through here: client payloads go out through
 * ClientPacketSender, and server payloads go to a single player through NeoForge's
 * PacketDistributor. The two register methods wrap NeoForge's payload registration, so handlers
 * see only the payload, plus the sending player for server-bound payloads, and never the raw
 * context.
 */
package com.quavelia.mcphone.core.net;

import com.quavelia.mcphone.core.net.client.ClientPacketSender;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** 模组网络入口：发送与注册都经过这里。 */
public final class MCphoneNetwork {
    private MCphoneNetwork() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketSender.send(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** The handler runs on the server thread with the sending player. */
    public static <T extends CustomPacketPayload> void registerToServer(PayloadRegistrar registrar,
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, BiConsumer<T, ServerPlayer> handler) {
        // For a play-to-server payload the context's player is the sender, so the cast to
        // ServerPlayer gives the handler its player directly.
        registrar.playToServer(type, codec, (payload, context) -> handler.accept(payload, (ServerPlayer) context.player()));
    }

    public static <T extends CustomPacketPayload> void registerToClient(PayloadRegistrar registrar,
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, Consumer<T> handler) {
        // Client handlers take only the payload; the context is dropped because there is no
        // sending player to pass on.
        registrar.playToClient(type, codec, (payload, context) -> handler.accept(payload));
    }
}
