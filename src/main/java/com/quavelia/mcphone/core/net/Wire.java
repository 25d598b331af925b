/*
 * Lists and byte arrays are written as a VarInt count followed by their items, with a cap checked
 * on both sides. The writer refuses an oversize value before it writes anything. The reader
 * rejects a bad count before it allocates, so a peer cannot force a huge buffer. Both readers
 * share length() for that check.
 */
package com.quavelia.mcphone.core.net;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/** 带上限的列表与字节数组编码；上限在写和读两端都检查。 */
public final class Wire {
    private Wire() {
    }

    public static <T> void writeList(FriendlyByteBuf buffer, List<T> values, int max, BiConsumer<T, FriendlyByteBuf> writer) {
        // The check comes before the count is written, so a refused list leaves nothing
        // half-written in the buffer.
        if (values.size() > max) throw new EncoderException("List too long: " + values.size() + " > " + max);
        buffer.writeVarInt(values.size());
        for (T value : values) writer.accept(value, buffer);
    }

    public static <T> List<T> readList(FriendlyByteBuf buffer, int max, Function<FriendlyByteBuf, T> reader) {
        int size = length(buffer, max);
        // The size has already passed the cap, so the initial capacity is at most max.
        List<T> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) values.add(reader.apply(buffer));
        return values;
    }

    public static void writeBytes(FriendlyByteBuf buffer, byte[] data, int max) {
        if (data.length > max) throw new EncoderException("Byte array too long: " + data.length + " > " + max);
        buffer.writeVarInt(data.length);
        buffer.writeBytes(data);
    }

    public static byte[] readBytes(FriendlyByteBuf buffer, int max) {
        int size = length(buffer, max);
        // This stops an allocation of up to max bytes that the packet cannot fill; with max 1000,
        // a count of 500 and only 20 bytes left, this throws before the array is created.
        if (size > buffer.readableBytes()) throw new DecoderException("Byte array truncated: " + size);
        byte[] data = new byte[size];
        buffer.readBytes(data);
        return data;
    }

    private static int length(FriendlyByteBuf buffer, int max) {
        int size = buffer.readVarInt();
        // readVarInt can decode to a negative int, so the count is checked against both bounds.
        if (size < 0 || size > max) throw new DecoderException("Bad length " + size + " (max " + max + ")");
        return size;
    }
}
