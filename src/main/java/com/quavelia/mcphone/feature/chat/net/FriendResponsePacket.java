/*
 * Client answer to one pending friend request, carrying the requester's UUID and whether the
 * request is accepted. DirectChatServer.respond acts only if that request is pending, and it sends
 * back no result packet, only fresh conversation lists.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Accepts or declines a friend request. */
public record FriendResponsePacket(UUID requester, boolean accept) implements CustomPacketPayload {
    public static final Type<FriendResponsePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_friend_response_v1"));
    public static final StreamCodec<ByteBuf, FriendResponsePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FriendResponsePacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // The UUID is read before the boolean, matching encode, so the body is 16 bytes for
            // the UUID plus one byte for the flag.
            return new FriendResponsePacket(b.readUUID(), b.readBoolean());
        }

        @Override
        public void encode(ByteBuf raw, FriendResponsePacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUUID(value.requester());
            b.writeBoolean(value.accept());
        }
    };

    @Override
    public Type<FriendResponsePacket> type() {
        return TYPE;
    }
}
