/*
 * A chat message with a network form (STREAM_CODEC) and a storage form (CODEC). Both carry a body
 * that is either TextBody or ImageBody, plus an optional quote. On the wire the quote is handled
 * by ChatReplyWire. The compact constructor rejects null parts, so each decoder yields a complete
 * message.
 */
package com.quavelia.mcphone.feature.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.quavelia.mcphone.feature.chat.net.ChatReplyWire;

import io.netty.handler.codec.DecoderException;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** One chat message, direct or in a group. A reply carries a quote of the message it answers. */
public record ChatMessage(UUID id, UUID sender, long time, ChatBody body, Optional<ChatQuote> quote) {
    public ChatMessage {
        // A missing quote must be Optional.empty(), not null.
        Objects.requireNonNull(id);
        Objects.requireNonNull(sender);
        Objects.requireNonNull(body);
        Objects.requireNonNull(quote);
    }

    public ChatMessage(UUID sender, long time, ChatBody body) {
        // A new message gets a random id and no quote.
        this(UUID.randomUUID(), sender, time, body, Optional.empty());
    }

    public static ChatMessage text(UUID sender, String text, long time) {
        return new ChatMessage(sender, time, new TextBody(text));
    }

    /** Layout: id, sender, time, body kind (0 text, 1 image) and its fields, then the quote. */
    public static final StreamCodec<FriendlyByteBuf, ChatMessage> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ChatMessage decode(FriendlyByteBuf b) {
            // Read order must mirror encode exactly, field by field.
            UUID id = b.readUUID();
            UUID sender = b.readUUID();
            long time = b.readVarLong();
            ChatBody body = switch (b.readVarInt()) {
                // The 256-char limit matches encode, so writing longer text fails rather than
                // sending something the reader rejects.
                case 0 -> new TextBody(b.readUtf(256));
                // Java evaluates arguments left to right, so these reads follow the encode order:
                // image id, width, height, frames, delay.
                case 1 -> new ImageBody(b.readUUID(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt());
                // An unknown body kind aborts the decode.
                default -> throw new DecoderException("非法消息类型");
            };
            return new ChatMessage(id, sender, time, body, ChatReplyWire.read(b));
        }

        @Override
        public void encode(FriendlyByteBuf b, ChatMessage value) {
            b.writeUUID(value.id());
            b.writeUUID(value.sender());
            b.writeVarLong(value.time());
            // ChatBody permits only these two types, so one branch always writes a body.
            if (value.body() instanceof TextBody text) {
                b.writeVarInt(0);
                b.writeUtf(text.text(), 256);
            } else if (value.body() instanceof ImageBody image) {
                b.writeVarInt(1);
                b.writeUUID(image.image());
                b.writeVarInt(image.width());
                b.writeVarInt(image.height());
                b.writeVarInt(image.frames());
                b.writeVarInt(image.delay());
            }
            // The quote comes last, after the body, as decode expects.
            ChatReplyWire.write(b, value.quote());
        }
    };

    /** Storage form: the body is either a "text" or an "image" field. */
    public static final Codec<ChatMessage> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(ChatMessage::id),
            UUIDUtil.CODEC.fieldOf("sender").forGetter(ChatMessage::sender),
            Codec.LONG.fieldOf("time").forGetter(ChatMessage::time),
            Codec.STRING.optionalFieldOf("text").forGetter(m -> m.body() instanceof TextBody t ? Optional.of(t.text()) : Optional.empty()),
            ImageBody.CODEC.optionalFieldOf("image").forGetter(m -> m.body() instanceof ImageBody b ? Optional.of(b) : Optional.empty()),
            ChatQuote.CODEC.optionalFieldOf("quote").forGetter(ChatMessage::quote)
    ).apply(i, (id, sender, time, text, image, quote) -> new ChatMessage(id, sender, time,
            text.<ChatBody>map(TextBody::new).orElseGet(image::orElseThrow), quote)));
}
