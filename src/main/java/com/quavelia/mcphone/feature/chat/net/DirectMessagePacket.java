/*
 * Server-to-client push of one newly stored direct message. The peer field names the other party
 * from the receiver's side, so for the sender it is the recipient and for the recipient it is the
 * sender. The message itself is framed by ChatMessage.STREAM_CODEC.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.feature.chat.ChatMessage;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** A new message of the conversation with peer, pushed to both online parties. */
public record DirectMessagePacket(UUID peer, ChatMessage message) implements CustomPacketPayload {
    public static final Type<DirectMessagePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_direct_message_v1"));
    public static final StreamCodec<ByteBuf, DirectMessagePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DirectMessagePacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // The peer UUID comes first and the message follows, read with the same codec that
            // encode uses.
            return new DirectMessagePacket(b.readUUID(), ChatMessage.STREAM_CODEC.decode(b));
        }

        @Override
        public void encode(ByteBuf raw, DirectMessagePacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUUID(value.peer());
            ChatMessage.STREAM_CODEC.encode(b, value.message());
        }
    };

    @Override
    public Type<DirectMessagePacket> type() {
        return TYPE;
    }
}
