/*
 * Wires profile lookups into the network: the server's reply sender is installed first, then
 * request packets from clients go to ProfileServer.handle with the sending player, and response
 * packets on the client go to ProfileClientCache.
 */
package com.quavelia.mcphone.feature.chat.profile.net;

import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.client.profile.ProfileClientCache;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ProfileNetworking {
    private ProfileNetworking() {
    }

    public static void register(PayloadRegistrar registrar) {
        // Each reply goes back only to the player whose request produced it.
        ProfileServer.install((player, reply) -> MCphoneNetwork.sendToPlayer(player, new ProfileResponsePacket(reply)));
        MCphoneNetwork.registerToServer(registrar, ProfileRequestPacket.TYPE, ProfileRequestPacket.STREAM_CODEC,
                (packet, player) -> ProfileServer.handle(packet.value(), player));
        MCphoneNetwork.registerToClient(registrar, ProfileResponsePacket.TYPE, ProfileResponsePacket.STREAM_CODEC,
                packet -> ProfileClientCache.accept(packet.value()));
    }
}
