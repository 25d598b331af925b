// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.UnboundedMapCodec: a map with string-encoded keys.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UnboundedMapCodec<K, V> implements Codec<Map<K, V>> {
    private final Codec<K> keys;
    private final Codec<V> values;

    public UnboundedMapCodec(Codec<K> keys, Codec<V> values) {
        this.keys = keys;
        this.values = values;
    }

    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
        Map<String, T> out = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : value.entrySet()) {
            DataResult<String> key = keys.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
            DataResult<T> v = values.encodeStart(ops, e.getValue());
            if (key.isError() || v.isError()) return DataResult.error(() -> "Cannot encode map entry " + e.getKey());
            out.put(key.getOrThrow(), v.getOrThrow());
        }
        return DataResult.success(ops.createMap(out));
    }

    @Override
    public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
        if (input == null) return DataResult.error(() -> "Missing map");
        return ops.getMap(input).flatMap(entries -> {
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, T> e : entries.entrySet()) {
                DataResult<K> key = keys.parse(ops, ops.createString(e.getKey()));
                DataResult<V> v = values.parse(ops, e.getValue());
                // Stops at the first bad entry and drops the others; DataFixerUpper's map codec
                // decodes every entry and keeps the good ones as a partial result.
                if (key.isError() || v.isError()) return DataResult.error(() -> "Bad map entry " + e.getKey());
                out.put(key.getOrThrow(), v.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(out));
        });
    }
}
