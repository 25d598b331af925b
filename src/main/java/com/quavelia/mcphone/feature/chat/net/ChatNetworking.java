/*
 * Registers every friend and direct-chat payload on the given registrar: seven requests to the
 * server, each routed to a DirectChatServer method, and five replies to the client, each applied
 * to ChatClientCache. A new payload is usable only after a line here pairs its type and codec with
 * a handler.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.core.net.MCphoneNetwork;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Friend and direct-chat payloads: requests to the server, answers to the client cache. */
public final class ChatNetworking {
    private ChatNetworking() {
    }

    public static void register(PayloadRegistrar registrar) {
        // Each server-bound entry pairs a packet type and its codec with the DirectChatServer
        // method that handles it.
        MCphoneNetwork.registerToServer(registrar, RequestConversationsPacket.TYPE, RequestConversationsPacket.STREAM_CODEC,
                DirectChatServer::conversations);
        MCphoneNetwork.registerToServer(registrar, RequestMessagesPacket.TYPE, RequestMessagesPacket.STREAM_CODEC,
                DirectChatServer::messages);
        MCphoneNetwork.registerToServer(registrar, SendChatMessagePacket.TYPE, SendChatMessagePacket.STREAM_CODEC,
                DirectChatServer::send);
        MCphoneNetwork.registerToServer(registrar, MarkReadPacket.TYPE, MarkReadPacket.STREAM_CODEC, DirectChatServer::markRead);
        MCphoneNetwork.registerToServer(registrar, DeleteChatMessagePacket.TYPE, DeleteChatMessagePacket.STREAM_CODEC,
                DirectChatServer::delete);
        // FriendResultPacket, registered below, carries a status that ChatClientCache keeps until
        // consumeFriendResult reads it.
        MCphoneNetwork.registerToServer(registrar, FriendRequestPacket.TYPE, FriendRequestPacket.STREAM_CODEC,
                DirectChatServer::friendRequest);
        MCphoneNetwork.registerToServer(registrar, FriendResponsePacket.TYPE, FriendResponsePacket.STREAM_CODEC,
                DirectChatServer::respond);
        // Each method reference picks the ChatClientCache.accept overload for that packet's type
        // at compile time, so a new client packet needs its own accept overload.
        MCphoneNetwork.registerToClient(registrar, ConversationsPacket.TYPE, ConversationsPacket.STREAM_CODEC, ChatClientCache::accept);
        MCphoneNetwork.registerToClient(registrar, MessagesPacket.TYPE, MessagesPacket.STREAM_CODEC, ChatClientCache::accept);
        MCphoneNetwork.registerToClient(registrar, DirectMessagePacket.TYPE, DirectMessagePacket.STREAM_CODEC, ChatClientCache::accept);
        MCphoneNetwork.registerToClient(registrar, DeleteResultPacket.TYPE, DeleteResultPacket.STREAM_CODEC, ChatClientCache::accept);
        MCphoneNetwork.registerToClient(registrar, FriendResultPacket.TYPE, FriendResultPacket.STREAM_CODEC, ChatClientCache::accept);
    }
}
