/*
 * Client request to hide one message of a direct conversation, sent as three UUIDs: the peer, the
 * message, and a request id that the server echoes back in DeleteResultPacket so the client can
 * match the answer to its request. DirectChatServer.delete handles it.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Deletes a message of a direct conversation for the sender only; answered by DeleteResultPacket. */
public record DeleteChatMessagePacket(UUID peer, UUID message, UUID request) implements CustomPacketPayload {
    public static final Type<DeleteChatMessagePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_delete_v1"));
    public static final StreamCodec<ByteBuf, DeleteChatMessagePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DeleteChatMessagePacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // Arguments are evaluated left to right, so the UUIDs are read as peer, message,
            // request, the same order in which encode writes them.
            return new DeleteChatMessagePacket(b.readUUID(), b.readUUID(), b.readUUID());
        }

        @Override
        public void encode(ByteBuf raw, DeleteChatMessagePacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUUID(value.peer());
            b.writeUUID(value.message());
            b.writeUUID(value.request());
        }
    };

    @Override
    public Type<DeleteChatMessagePacket> type() {
        return TYPE;
    }
}
