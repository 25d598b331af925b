/*
 * Server answer to RequestMessagesPacket with the visible history of one conversation, sent only
 * when the two players are friends. Wire frames the list with a cap of 100 on both sides, and each
 * message goes through ChatMessage.STREAM_CODEC.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.core.net.Wire;
import com.quavelia.mcphone.feature.chat.ChatMessage;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The history of the conversation with peer as the receiver sees it (at most 100, oldest first). */
public record MessagesPacket(UUID peer, List<ChatMessage> messages) implements CustomPacketPayload {
    public static final Type<MessagesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_messages_v1"));
    public static final StreamCodec<ByteBuf, MessagesPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public MessagesPacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // The peer UUID is read first and then the list; the limit of 100 passed here must
            // stay equal to the one encode uses.
            return new MessagesPacket(b.readUUID(), Wire.readList(b, 100, ChatMessage.STREAM_CODEC::decode));
        }

        @Override
        public void encode(ByteBuf raw, MessagesPacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUUID(value.peer());
            // Adapts the codec's (buffer, value) argument order to the (value, buffer) order that
            // the writer given to writeList takes.
            Wire.writeList(b, value.messages(), 100, (m, w) -> ChatMessage.STREAM_CODEC.encode(w, m));
        }
    };

    @Override
    public Type<MessagesPacket> type() {
        return TYPE;
    }
}
