/*
 * Server-to-client payload carrying one ProfileWire.Reply under its own id, distinct from the
 * request's; encoding and decoding defer to ProfileWire through a FriendlyByteBuf wrapper.
 */
package com.quavelia.mcphone.feature.chat.profile.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ProfileResponsePacket(ProfileWire.Reply value) implements CustomPacketPayload {
    public static final Type<ProfileResponsePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "profile_response_v1"));
    public static final StreamCodec<ByteBuf, ProfileResponsePacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ProfileResponsePacket decode(ByteBuf b) {
            // An unknown status id or an oversized name or introduction makes decoding throw
            // instead of yielding a partial reply.
            return new ProfileResponsePacket(ProfileWire.readReply(new FriendlyByteBuf(b)));
        }

        @Override
        public void encode(ByteBuf b, ProfileResponsePacket v) {
            ProfileWire.writeReply(v.value(), new FriendlyByteBuf(b));
        }
    };

    @Override
    public Type<ProfileResponsePacket> type() {
        return TYPE;
    }
}
