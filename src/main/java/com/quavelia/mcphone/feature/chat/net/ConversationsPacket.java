/*
 * Carries, from server to client, the friend summaries and the pending friend requests as two
 * length-capped lists written one after the other. DirectChatServer builds it whenever a player's
 * list may have changed, and the codec below must read in the same order it writes.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.core.net.Wire;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The friends (at most 128, newest conversation first) and the pending friend requests (at most 32). */
public record ConversationsPacket(List<ConversationSummary> conversations, List<FriendRequest> requests)
        implements CustomPacketPayload {
    public static final Type<ConversationsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "chat_conversations_v1"));
    public static final StreamCodec<ByteBuf, ConversationsPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ConversationsPacket decode(ByteBuf raw) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            // The conversations list is decoded first and the requests second, matching encode;
            // each request is a UUID followed by a name of at most 64 characters.
            return new ConversationsPacket(Wire.readList(b, 128, ConversationSummary::read),
                    Wire.readList(b, 32, r -> new FriendRequest(r.readUUID(), r.readUtf(64))));
        }

        @Override
        public void encode(ByteBuf raw, ConversationsPacket value) {
            FriendlyByteBuf b = new FriendlyByteBuf(raw);
            Wire.writeList(b, value.conversations(), 128, ConversationSummary::write);
            // Each request is written as its UUID and then its name, with the same 64-character
            // limit the decoder reads with.
            Wire.writeList(b, value.requests(), 32, (r, w) -> {
                w.writeUUID(r.id());
                w.writeUtf(r.name(), 64);
            });
        }
    };

    @Override
    public Type<ConversationsPacket> type() {
        return TYPE;
    }
}
