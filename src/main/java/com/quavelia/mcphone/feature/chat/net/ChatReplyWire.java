/*
 * Encodes an optional UUID or an optional chat quote onto a FriendlyByteBuf as a presence boolean,
 * followed by the fields only when present, and decodes it back; each read must mirror its write
 * in order.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.feature.chat.ChatQuote;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public final class ChatReplyWire {
    private ChatReplyWire() {
    }

    public static void writeId(FriendlyByteBuf b, Optional<UUID> id) {
        b.writeBoolean(id.isPresent());
        id.ifPresent(b::writeUUID);
    }

    public static Optional<UUID> readId(FriendlyByteBuf b) {
        // The ternary evaluates the flag first, so a UUID is consumed only after a true flag and
        // an empty value costs one byte.
        return b.readBoolean() ? Optional.of(b.readUUID()) : Optional.empty();
    }

    public static void write(FriendlyByteBuf b, Optional<ChatQuote> quote) {
        b.writeBoolean(quote.isPresent());
        quote.ifPresent(q -> {
            b.writeUUID(q.message());
            b.writeUUID(q.sender());
            b.writeUtf(q.name(), 64);
            // Fields go out as message, sender, name, text, image flag, and read takes them in
            // that order; the 64 and 256 character caps are passed identically to both sides.
            b.writeUtf(q.text(), 256);
            b.writeBoolean(q.image());
        });
    }

    public static Optional<ChatQuote> read(FriendlyByteBuf b) {
        return b.readBoolean()
                ? Optional.of(new ChatQuote(b.readUUID(), b.readUUID(),
                        b.readUtf(64), b.readUtf(256), b.readBoolean()))
                : Optional.empty();
    }
}
