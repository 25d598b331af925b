/*
 * Server answer to a delete request, carrying the echoed request id, the peer and message it
 * concerned, and the outcome. DirectChatServer.delete sends one for every delete request, refusals
 * included.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.feature.chat.ChatDeletionResult;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The answer to a DeleteChatMessagePacket, carrying its request id. */
public record DeleteResultPacket(UUID request, UUID peer, UUID message, ChatDeletionResult result)
        implements CustomPacketPayload {
    public static final Type<DeleteResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_delete_result_v1"));
    public static final StreamCodec<ByteBuf, DeleteResultPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DeleteResultPacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // Three UUIDs are read in request, peer, message order, and then the outcome is read
            // as a VarInt and mapped back through ChatDeletionResult.fromWire.
            return new DeleteResultPacket(b.readUUID(), b.readUUID(), b.readUUID(),
                    ChatDeletionResult.fromWire(b.readVarInt()));
        }

        @Override
        public void encode(ByteBuf raw, DeleteResultPacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUUID(value.request());
            b.writeUUID(value.peer());
            b.writeUUID(value.message());
            // The outcome is written last, as a VarInt of its wireId, which is the value fromWire
            // turns back into the result.
            b.writeVarInt(value.result().wireId());
        }
    };

    @Override
    public Type<DeleteResultPacket> type() {
        return TYPE;
    }
}
