// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: encodes a value to a data format and parses it back.
package com.mojang.serialization;

import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Integer> INT = primitive(DynamicOps::createInt, (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
    Codec<Long> LONG = primitive(DynamicOps::createLong, (ops, t) -> ops.getNumberValue(t).map(Number::longValue));
    Codec<Boolean> BOOL = primitive(DynamicOps::createBoolean, (ops, t) -> ops.getNumberValue(t).map(n -> n.byteValue() != 0));
    Codec<String> STRING = primitive(DynamicOps::createString, DynamicOps::getStringValue);

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(BiFunction<DynamicOps<Object>, A, Object> encoder,
                                          BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return DataResult.success((T) encoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, value));
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return input == null ? DataResult.error(() -> "Missing value")
                        : decoder.apply((DynamicOps<Object>) (DynamicOps<?>) ops, input);
            }
        };
    }

    static <K, V> UnboundedMapCodec<K, V> unboundedMap(Codec<K> keys, Codec<V> values) {
        return new UnboundedMapCodec<>(keys, values);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (A a : value) {
                    DataResult<T> r = element.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> r.error().get());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                if (input == null) return DataResult.error(() -> "Missing list");
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>();
                    for (T item : items) {
                        DataResult<A> r = element.parse(ops, item);
                        // Stops at the first bad element with a plain error; DataFixerUpper's list
                        // codec reads on and keeps the good elements as a partial result.
                        if (r.isError()) return DataResult.error(() -> r.error().get());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) { return base.encodeStart(ops, from.apply(value)); }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return base.parse(ops, input).map(to); }
        };
    }

    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this, false, null); }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return new MapCodec<>(name, this, true, defaultValue); }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return new MapCodec<>(name, xmap(Optional::of, Optional::get), true, Optional.empty());
    }
}
