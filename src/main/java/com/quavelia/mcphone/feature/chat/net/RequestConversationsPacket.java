/*
 * Client request with an empty body: its type alone tells the server to answer with a
 * ConversationsPacket, which DirectChatServer.conversations sends only when the player passes its
 * checks.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Asks the server for the friend list with each conversation's state, and the friend requests. */
public record RequestConversationsPacket() implements CustomPacketPayload {
    public static final Type<RequestConversationsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_conversations_request_v1"));
    public static final StreamCodec<ByteBuf, RequestConversationsPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RequestConversationsPacket decode(ByteBuf raw) {
            // No bytes are read, matching encode, which writes none; each decode returns a new
            // empty record.
            return new RequestConversationsPacket();
        }

        @Override
        public void encode(ByteBuf raw, RequestConversationsPacket value) {
        }
    };

    @Override
    public Type<RequestConversationsPacket> type() {
        return TYPE;
    }
}
