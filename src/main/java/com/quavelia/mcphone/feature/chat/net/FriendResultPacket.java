/*
 * Server answer to a friend request, carrying only a status that is written as a VarInt. Each
 * status also supplies the translation key that the client shows.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The answer to a FriendRequestPacket. */
public record FriendResultPacket(Status status) implements CustomPacketPayload {
    /** Wire ids are explicit, not ordinals. */
    public enum Status {
        /**
         * fromWire matches by wireId, so if two statuses shared an id, only the one declared first
         * could ever be decoded.
         */
        SENT(0), NOT_FOUND(1), SELF(2), ALREADY_FRIENDS(3), LIMIT(4), NO_PHONE(5), UNAVAILABLE(6);
        private final int wireId;

        Status(int wireId) {
            this.wireId = wireId;
        }

        public String key() {
            // For example, LIMIT gives mcphone.chat.friend.limit; Locale.ROOT keeps the
            // lower-casing independent of the machine's default locale.
            return "mcphone.chat.friend." + name().toLowerCase(Locale.ROOT);
        }

        static Status fromWire(int id) {
            // This is a linear search over the seven values, and an id that no status has ends
            // decoding with a DecoderException.
            for (Status status : values())
                if (status.wireId == id)
                    return status;
            throw new DecoderException("非法好友状态 " + id);
        }
    }

    public static final Type<FriendResultPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_friend_result_v1"));
    public static final StreamCodec<ByteBuf, FriendResultPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FriendResultPacket decode(ByteBuf raw) {
            return new FriendResultPacket(Status.fromWire(new FriendlyByteBuf(raw).readVarInt()));
        }

        @Override
        public void encode(ByteBuf raw, FriendResultPacket value) {
            new FriendlyByteBuf(raw).writeVarInt(value.status().wireId);
        }
    };

    @Override
    public Type<FriendResultPacket> type() {
        return TYPE;
    }
}
