// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: a named field of a record codec.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final boolean optional;
    private final A fallback;

    MapCodec(String name, Codec<A> codec, boolean optional, A fallback) {
        this.name = name;
        this.codec = codec;
        this.optional = optional;
        this.fallback = fallback;
    }

    /**
     * Reads a plain Map here, where DataFixerUpper's MapCodec decodes from a MapLike; a missing
     * key yields the fallback only when optional.
     */
    public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
        T value = input.get(name);
        if (value == null)
            return optional ? DataResult.success(fallback) : DataResult.error(() -> "No key " + name);
        return codec.parse(ops, value);
    }

    public <T> DataResult<Void> encode(A value, DynamicOps<T> ops, Map<String, T> output) {
        if (optional && Objects.equals(value, fallback)) return DataResult.success(null);
        return codec.encodeStart(ops, value).map(encoded -> {
            output.put(name, encoded);
            return null;
        });
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}
