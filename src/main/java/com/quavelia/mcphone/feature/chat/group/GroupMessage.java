/*
 * Pairs a chat message with its room sequence and the sender's name, and checks both on every
 * construction, including when the codec builds one.
 */
package com.quavelia.mcphone.feature.chat.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.quavelia.mcphone.feature.chat.ChatMessage;

import java.util.Objects;

/** A stored room message: its room sequence number and the sender's name at sending time. */
public record GroupMessage(long sequence, String senderName, ChatMessage message) {
    public GroupMessage {
        Objects.requireNonNull(message);
        // A null name or one longer than 32 characters is refused as INVALID; during decoding this
        // surfaces as a GroupFault thrown from the constructor.
        if (senderName == null || senderName.length() > 32) throw new GroupFault(GroupStatus.INVALID);
    }

    /**
     * The field keys are part of the encoded form; renaming one means data written with the old
     * key no longer decodes.
     */
    public static final Codec<GroupMessage> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.LONG.fieldOf("sequence").forGetter(GroupMessage::sequence),
            Codec.STRING.fieldOf("sender_name").forGetter(GroupMessage::senderName),
            ChatMessage.CODEC.fieldOf("message").forGetter(GroupMessage::message)
    ).apply(i, GroupMessage::new));
}
