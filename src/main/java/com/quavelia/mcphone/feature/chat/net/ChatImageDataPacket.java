/*
 * Carries one chat image to the client, encoded as its UUID followed by a byte block, with
 * ChatImage.maxBytes() passed as the limit when writing and when reading.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.core.net.Wire;
import com.quavelia.mcphone.feature.chat.ChatImage;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The bytes of one chat image for the client; no bytes means the server no longer has it. */
public record ChatImageDataPacket(UUID id, byte[] png) implements CustomPacketPayload {
    public static final Type<ChatImageDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_image_data"));

    public static final StreamCodec<ByteBuf, ChatImageDataPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ChatImageDataPacket decode(final ByteBuf buffer) {
            // The raw buffer is wrapped to reach FriendlyByteBuf's UUID helpers; fields are read
            // in the same order that encode writes them.
            var b = new FriendlyByteBuf(buffer);
            return new ChatImageDataPacket(b.readUUID(), Wire.readBytes(b, ChatImage.maxBytes()));
        }

        @Override
        public void encode(final ByteBuf buffer, final ChatImageDataPacket value) {
            var b = new FriendlyByteBuf(buffer);
            b.writeUUID(value.id());
            // Encoding uses the same limit as decoding, so anything that passes on the way out
            // also fits when it is read.
            Wire.writeBytes(b, value.png(), ChatImage.maxBytes());
        }
    };

    /**
     * An empty array signals that the image is gone, so a zero-length image cannot be told apart
     * from a missing one.
     */
    public static ChatImageDataPacket gone(UUID id) {
        return new ChatImageDataPacket(id, new byte[0]);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
