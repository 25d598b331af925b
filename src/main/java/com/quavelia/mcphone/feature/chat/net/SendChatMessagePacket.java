/*
 * Carries a chat message to a target UUID, optionally as a reply to another message id, with a
 * ticket UUID that must be present exactly when the reply is. The stream codec writes target, text
 * (up to 256 characters), then reply and ticket through ChatReplyWire's flag-prefixed UUID
 * encoding, and decode reads them in the same order. Decoding goes through the canonical
 * constructor, so its checks also run on every decoded packet.
 */
package com.quavelia.mcphone.feature.chat.net;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SendChatMessagePacket(UUID target, String text, Optional<UUID> reply, Optional<UUID> ticket)
        implements CustomPacketPayload {

    public SendChatMessagePacket(UUID target, String text) {
        // Both optionals are empty, which satisfies the pairing rule.
        this(target, text, Optional.empty(), Optional.empty());
    }

    // A reply gets a fresh random submission ticket; a plain message gets none.
    public SendChatMessagePacket(UUID target, String text, Optional<UUID> reply) {
        this(target, text, reply, reply.map(ignored -> UUID.randomUUID()));
    }

    public SendChatMessagePacket {
        Objects.requireNonNull(target);
        Objects.requireNonNull(text);
        Objects.requireNonNull(reply);
        Objects.requireNonNull(ticket);
        // For example, a present reply with an empty ticket throws here, whether the packet was
        // built locally or decoded from the wire.
        if (reply.isPresent() != ticket.isPresent())
            throw new IllegalArgumentException("引用和提交票据必须同时存在");
    }

    public static final Type<SendChatMessagePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("mcphone", "send_chat_message_reply_v2"));

    public static final StreamCodec<ByteBuf, SendChatMessagePacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public SendChatMessagePacket decode(ByteBuf raw) {
                    FriendlyByteBuf b = new FriendlyByteBuf(raw);
                    // Java evaluates constructor arguments left to right, so this matches encode's
                    // order: target, text, reply, ticket.
                    return new SendChatMessagePacket(b.readUUID(), b.readUtf(256), ChatReplyWire.readId(b), ChatReplyWire.readId(b));
                }

                @Override
                public void encode(ByteBuf raw, SendChatMessagePacket value) {
                    FriendlyByteBuf b = new FriendlyByteBuf(raw);
                    b.writeUUID(value.target());
                    b.writeUtf(value.text(), 256);
                    ChatReplyWire.writeId(b, value.reply());
                    ChatReplyWire.writeId(b, value.ticket());
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
