package com.quavelia.mcphone.feature.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * The message a reply answers: its id, author, author name (at most 64 chars), text (at most 256,
 * empty for an image) and whether it is an image. The limits are those of ChatReplyWire.
 */
public record ChatQuote(UUID message, UUID sender, String name, String text, boolean image) {
    public ChatQuote {
        Objects.requireNonNull(message);
        Objects.requireNonNull(sender);
        if (name.length() > 64 || text.length() > 256) throw new IllegalArgumentException("引用超限");
    }

    public static ChatQuote of(ChatMessage quoted, String name) {
        return new ChatQuote(quoted.id(), quoted.sender(), name,
                quoted.body() instanceof TextBody text ? text.text() : "", quoted.body() instanceof ImageBody);
    }

    static final Codec<ChatQuote> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("message").forGetter(ChatQuote::message),
            UUIDUtil.CODEC.fieldOf("sender").forGetter(ChatQuote::sender),
            Codec.STRING.fieldOf("name").forGetter(ChatQuote::name),
            Codec.STRING.fieldOf("text").forGetter(ChatQuote::text),
            Codec.BOOL.fieldOf("image").forGetter(ChatQuote::image)
    ).apply(i, ChatQuote::new));
}
