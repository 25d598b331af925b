/*
 * Client request carrying the name the player typed. DirectChatServer.friendRequest looks that
 * name up and answers with one FriendResultPacket, refusals included.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Asks the player of that name to be friends; answered by FriendResultPacket. */
public record FriendRequestPacket(String name) implements CustomPacketPayload {
    public static final Type<FriendRequestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_friend_request_v1"));
    public static final StreamCodec<ByteBuf, FriendRequestPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FriendRequestPacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // Names are read with a 64-character cap, the same limit encode writes with and the
            // limit DirectChatServer applies to the names it displays.
            return new FriendRequestPacket(b.readUtf(64));
        }

        @Override
        public void encode(ByteBuf raw, FriendRequestPacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            b.writeUtf(value.name(), 64);
        }
    };

    @Override
    public Type<FriendRequestPacket> type() {
        return TYPE;
    }
}
