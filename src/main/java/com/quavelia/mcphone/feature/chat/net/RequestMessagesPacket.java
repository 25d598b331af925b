/*
 * Client request for one conversation's history, carrying only the friend's UUID.
 * DirectChatServer.messages answers with a MessagesPacket when the two are friends and sends
 * nothing otherwise.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Asks for the history of the direct conversation with a friend. */
public record RequestMessagesPacket(UUID peer) implements CustomPacketPayload {
    public static final Type<RequestMessagesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_messages_request_v1"));
    public static final StreamCodec<ByteBuf, RequestMessagesPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public RequestMessagesPacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // The whole body is the 16-byte UUID written by encode; the server, not this packet,
            // checks that it names a friend.
            return new RequestMessagesPacket(b.readUUID());
        }

        @Override
        public void encode(ByteBuf raw, RequestMessagesPacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUUID(value.peer());
        }
    };

    @Override
    public Type<RequestMessagesPacket> type() {
        return TYPE;
    }
}
