/*
 * Round-trips length-prefixed lists and byte arrays through a Netty-backed buffer, and checks that
 * counts above the given maximum fail both on write and on read.
 */
package com.quavelia.mcphone.core.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class WireTest {
    private static FriendlyByteBuf buffer() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    @Test
    void listsAndBytesGoThroughTheWire() {
        FriendlyByteBuf b = buffer();
        Wire.writeList(b, List.of("a", "bc"), 2, (v, out) -> out.writeUtf(v, 8));
        Wire.writeBytes(b, new byte[] {1, 2, 3}, 3);
        assertEquals(List.of("a", "bc"), Wire.readList(b, 2, in -> in.readUtf(8)));
        assertArrayEquals(new byte[] {1, 2, 3}, Wire.readBytes(b, 3));
        // Reading must use up exactly what was written and leave no trailing bytes.
        assertEquals(0, b.readableBytes());
    }

    @Test
    void writingPastTheMaximumFails() {
        // Three items against a maximum of 2, and 5 bytes against 4, are refused with
        // EncoderException.
        assertThrows(EncoderException.class, () -> Wire.writeList(buffer(), List.of(1, 2, 3), 2, (v, out) -> out.writeVarInt(v)));
        assertThrows(EncoderException.class, () -> Wire.writeBytes(buffer(), new byte[5], 4));
    }

    @Test
    void negativeOrOversizedLengthIsRejectedOnRead() {
        // A length of -1 read from the buffer must be refused before any item is read.
        FriendlyByteBuf negative = buffer().writeVarInt(-1);
        assertThrows(DecoderException.class, () -> Wire.readList(negative, 10, FriendlyByteBuf::readVarInt));
        // Three items really follow, so only the maximum of 2 can be what rejects them.
        FriendlyByteBuf oversized = buffer().writeVarInt(3).writeVarInt(1).writeVarInt(2).writeVarInt(3);
        assertThrows(DecoderException.class, () -> Wire.readList(oversized, 2, FriendlyByteBuf::readVarInt));
        // Byte arrays get the same checks: 5 against a limit of 4, and a negative length of -7.
        FriendlyByteBuf bytes = buffer().writeVarInt(5).writeBytes(new byte[5]);
        assertThrows(DecoderException.class, () -> Wire.readBytes(bytes, 4));
        assertThrows(DecoderException.class, () -> Wire.readBytes(buffer().writeVarInt(-7), 4));
    }
}
