/*
 * Carries one GroupCommand from client to server under the channel id mcphone:group_request_v3.
 * The codec wraps the raw Netty buffer in a FriendlyByteBuf and hands the whole body to GroupWire,
 * so the byte layout is defined there and both sides must use the same channel id.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 客户端发往服务端的群组请求。 */
public record GroupRequestPacket(GroupCommand value) implements CustomPacketPayload {
    public static final Type<GroupRequestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "group_request_v3"));

    /**
     * Each call builds a new FriendlyByteBuf view over the given buffer. Reads and writes through
     * it move that buffer's own indices.
     */
    public static final StreamCodec<ByteBuf, GroupRequestPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public GroupRequestPacket decode(final ByteBuf buffer) {
                    return new GroupRequestPacket(
                            GroupWire.readCommand(new FriendlyByteBuf(buffer)));
                }

                @Override
                public void encode(final ByteBuf buffer, final GroupRequestPacket value) {
                    GroupWire.writeCommand(value.value(), new FriendlyByteBuf(buffer));
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
