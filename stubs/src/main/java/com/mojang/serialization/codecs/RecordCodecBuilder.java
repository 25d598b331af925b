// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder: a codec for a record, field by field.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> codec;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Built<O>> builder) {
        Built<O> built = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, O value) {
                Map<String, T> out = new LinkedHashMap<>();
                for (RecordCodecBuilder<O, ?> field : built.fields) {
                    DataResult<Void> r = field.encodeInto(value, ops, out);
                    // Returns on the first field that fails to encode; DataFixerUpper's record
                    // builder gathers every field's error.
                    if (r.isError()) return DataResult.error(() -> r.error().get());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                if (input == null) return DataResult.error(() -> "Missing record");
                return ops.getMap(input).flatMap(map -> {
                    List<Object> values = new ArrayList<>();
                    for (RecordCodecBuilder<O, ?> field : built.fields) {
                        DataResult<?> r = field.codec.decode(ops, map);
                        // Returns on the first field that fails to decode, with that field's
                        // message only; DataFixerUpper combines all fields' errors and keeps a
                        // partial result.
                        if (r.isError()) return DataResult.error(() -> r.error().get());
                        values.add(r.getOrThrow());
                    }
                    return DataResult.success(built.constructor.apply(values.toArray()));
                });
            }
        };
    }

    private <T> DataResult<Void> encodeInto(O value, DynamicOps<T> ops, Map<String, T> out) {
        return codec.encode(getter.apply(value), ops, out);
    }

    public static final class Built<O> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final Function<Object[], O> constructor;

        Built(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
            this.fields = fields;
            this.constructor = constructor;
        }
    }

    /** {@code group(...)} takes 2, 3, 5, 6 or 10 fields (the mod's records); {@code apply} the constructor of as many values. */
    @SuppressWarnings("unchecked")
    public static final class Instance<O> {
        abstract class P {
            final List<RecordCodecBuilder<O, ?>> fields;

            P(List<RecordCodecBuilder<O, ?>> fields) { this.fields = fields; }
        }

        public <A,B> P2<A,B> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2) { return new P2<>(List.of(f1, f2)); }
        public interface F2<A,B, R> { R apply(A a, B b); }
        public final class P2<A,B> extends P {
            P2(List<RecordCodecBuilder<O, ?>> fields) { super(fields); }
            /**
             * The instance argument is ignored here; in DataFixerUpper `apply` uses it to combine
             * the fields' results.
             */
            public Built<O> apply(Instance<O> i, F2<A,B, O> c) { return new Built<>(fields, a -> c.apply((A) a[0], (B) a[1])); }
        }

        public <A,B,C> P3<A,B,C> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3) { return new P3<>(List.of(f1, f2, f3)); }
        public interface F3<A,B,C, R> { R apply(A a, B b, C c); }
        public final class P3<A,B,C> extends P {
            P3(List<RecordCodecBuilder<O, ?>> fields) { super(fields); }
            public Built<O> apply(Instance<O> i, F3<A,B,C, O> c) { return new Built<>(fields, a -> c.apply((A) a[0], (B) a[1], (C) a[2])); }
        }

        public <A,B,C,D,E> P5<A,B,C,D,E> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3, RecordCodecBuilder<O, D> f4, RecordCodecBuilder<O, E> f5) { return new P5<>(List.of(f1, f2, f3, f4, f5)); }
        public interface F5<A,B,C,D,E, R> { R apply(A a, B b, C c, D d, E e); }
        public final class P5<A,B,C,D,E> extends P {
            P5(List<RecordCodecBuilder<O, ?>> fields) { super(fields); }
            public Built<O> apply(Instance<O> i, F5<A,B,C,D,E, O> c) { return new Built<>(fields, a -> c.apply((A) a[0], (B) a[1], (C) a[2], (D) a[3], (E) a[4])); }
        }

        public <A,B,C,D,E,F> P6<A,B,C,D,E,F> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3, RecordCodecBuilder<O, D> f4, RecordCodecBuilder<O, E> f5, RecordCodecBuilder<O, F> f6) { return new P6<>(List.of(f1, f2, f3, f4, f5, f6)); }
        public interface F6<A,B,C,D,E,F, R> { R apply(A a, B b, C c, D d, E e, F f); }
        public final class P6<A,B,C,D,E,F> extends P {
            P6(List<RecordCodecBuilder<O, ?>> fields) { super(fields); }
            public Built<O> apply(Instance<O> i, F6<A,B,C,D,E,F, O> c) { return new Built<>(fields, a -> c.apply((A) a[0], (B) a[1], (C) a[2], (D) a[3], (E) a[4], (F) a[5])); }
        }

        public <A,B,C,D,E,F,G,H,I,J> P10<A,B,C,D,E,F,G,H,I,J> group(RecordCodecBuilder<O, A> f1, RecordCodecBuilder<O, B> f2, RecordCodecBuilder<O, C> f3, RecordCodecBuilder<O, D> f4, RecordCodecBuilder<O, E> f5, RecordCodecBuilder<O, F> f6, RecordCodecBuilder<O, G> f7, RecordCodecBuilder<O, H> f8, RecordCodecBuilder<O, I> f9, RecordCodecBuilder<O, J> f10) { return new P10<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10)); }
        public interface F10<A,B,C,D,E,F,G,H,I,J, R> { R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j); }
        public final class P10<A,B,C,D,E,F,G,H,I,J> extends P {
            P10(List<RecordCodecBuilder<O, ?>> fields) { super(fields); }
            public Built<O> apply(Instance<O> i, F10<A,B,C,D,E,F,G,H,I,J, O> c) { return new Built<>(fields, a -> c.apply((A) a[0], (B) a[1], (C) a[2], (D) a[3], (E) a[4], (F) a[5], (G) a[6], (H) a[7], (I) a[8], (J) a[9])); }
        }
    }
}
