/*
 * Writes and reads a friend summary in one fixed field order; read must mirror write exactly or
 * every later field is misread.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.feature.chat.ChatMessage;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** A friend as the chat list shows them: name, online state, last message and unread count. */
public record ConversationSummary(UUID id, String name, boolean online, Optional<ChatMessage> last, int unread) {
    static void write(ConversationSummary value, FriendlyByteBuf b) {
        b.writeUUID(value.id());
        // writeUtf and readUtf share the 64-character bound, so any name that can be written can
        // also be read back.
        b.writeUtf(value.name(), 64);
        b.writeBoolean(value.online());
        // A presence flag comes before the optional message, so an empty last costs one boolean.
        b.writeBoolean(value.last().isPresent());
        value.last().ifPresent(m -> ChatMessage.STREAM_CODEC.encode(b, m));
        b.writeVarInt(value.unread());
    }

    static ConversationSummary read(FriendlyByteBuf b) {
        // Constructor arguments are evaluated left to right, matching the write order, so the flag
        // is read just before the message it guards.
        return new ConversationSummary(b.readUUID(), b.readUtf(64), b.readBoolean(),
                b.readBoolean() ? Optional.of(ChatMessage.STREAM_CODEC.decode(b)) : Optional.empty(), b.readVarInt());
    }
}
