/*
 * Client-to-server payload carrying one ProfileWire.Query; its stream codec only wraps the raw
 * buffer in a FriendlyByteBuf and defers to ProfileWire, so field order and length limits are
 * defined in one place.
 */
package com.quavelia.mcphone.feature.chat.profile.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ProfileRequestPacket(ProfileWire.Query value) implements CustomPacketPayload {
    public static final Type<ProfileRequestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "profile_request_v1"));
    public static final StreamCodec<ByteBuf, ProfileRequestPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ProfileRequestPacket decode(ByteBuf b) {
            // A query that breaks Query's rules fails here during decoding, before the server
            // handler runs.
            return new ProfileRequestPacket(ProfileWire.readQuery(new FriendlyByteBuf(b)));
        }

        @Override
        public void encode(ByteBuf b, ProfileRequestPacket v) {
            ProfileWire.writeQuery(v.value(), new FriendlyByteBuf(b));
        }
    };

    @Override
    public Type<ProfileRequestPacket> type() {
        return TYPE;
    }
}
