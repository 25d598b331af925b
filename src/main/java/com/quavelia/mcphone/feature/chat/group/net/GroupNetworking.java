/*
 * Hooks the group feature into the network layer. It first installs the server's two outbound
 * senders. It then registers the request channel, which feeds GroupServer.handle, and the response
 * channel, which feeds GroupClientCache.accept.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import com.quavelia.mcphone.core.net.MCphoneNetwork;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** 注册群组的客户端与服务端通道。 */
public final class GroupNetworking {
    private GroupNetworking() {
    }

    public static void register(final PayloadRegistrar registrar) {
        // install must run before any request reaches GroupServer.handle, which throws
        // IllegalStateException while either sender is unset. Replies are wrapped in a
        // GroupResponsePacket, while image data packets are passed to sendToPlayer as they are.
        GroupServer.install(
                (player, reply) -> MCphoneNetwork.sendToPlayer(player, new GroupResponsePacket(reply)),
                MCphoneNetwork::sendToPlayer);
        MCphoneNetwork.registerToServer(registrar, GroupRequestPacket.TYPE, GroupRequestPacket.STREAM_CODEC,
                (packet, player) -> GroupServer.handle(packet.value(), player));
        MCphoneNetwork.registerToClient(registrar, GroupResponsePacket.TYPE, GroupResponsePacket.STREAM_CODEC,
                packet -> GroupClientCache.accept(packet.value()));
    }
}
