/*
 * Carries one GroupReply from server to client under the channel id mcphone:group_response_v3.
 * Framing is left to GroupWire, but the codec passes in ChatMessage.STREAM_CODEC as the element
 * reader and writer, so GroupWire can encode embedded chat messages without knowing their format.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import com.quavelia.mcphone.feature.chat.ChatMessage;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** 服务端主动推送或响应群组请求。 */
public record GroupResponsePacket(GroupReply value) implements CustomPacketPayload {
    public static final Type<GroupResponsePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "group_response_v3"));

    public static final StreamCodec<ByteBuf, GroupResponsePacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public GroupResponsePacket decode(final ByteBuf buffer) {
                    return new GroupResponsePacket(GroupWire.readReply(
                            new FriendlyByteBuf(buffer), ChatMessage.STREAM_CODEC::decode));
                }

                @Override
                public void encode(final ByteBuf buffer, final GroupResponsePacket value) {
                    // The lambda swaps the argument order: GroupWire supplies (message, target),
                    // while StreamCodec.encode expects (buffer, value).
                    GroupWire.writeReply(value.value(), new FriendlyByteBuf(buffer),
                            (message, target) -> ChatMessage.STREAM_CODEC.encode(target, message));
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
