/*
 * Client request to clear the unread count of one conversation. DirectChatServer.markRead saves
 * only when something changed and answers with a fresh conversation list either way. The body is
 * the friend's UUID alone.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Marks everything in the conversation with a friend as read. */
public record MarkReadPacket(UUID peer) implements CustomPacketPayload {
    public static final Type<MarkReadPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_mark_read_v1"));
    public static final StreamCodec<ByteBuf, MarkReadPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public MarkReadPacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // Reads the 16-byte UUID that encode writes; the body holds nothing else.
            return new MarkReadPacket(b.readUUID());
        }

        @Override
        public void encode(ByteBuf raw, MarkReadPacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUUID(value.peer());
        }
    };

    @Override
    public Type<MarkReadPacket> type() {
        return TYPE;
    }
}
