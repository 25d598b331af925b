// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: codecs for UUIDs.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.UUID;

public final class UUIDUtil {
    private UUIDUtil() {}

    /** A UUID as its text form (the stand-in keeps one form for both codecs). */
    public static final Codec<UUID> STRING_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, UUID value) {
            return Codec.STRING.encodeStart(ops, value.toString());
        }

        @Override
        public <T> DataResult<UUID> parse(DynamicOps<T> ops, T input) {
            return Codec.STRING.parse(ops, input).flatMap(text -> {
                try {
                    UUID id = UUID.fromString(text);
                    return id.toString().equals(text.toLowerCase()) ? DataResult.success(id)
                            : DataResult.error(() -> "Invalid UUID " + text);
                } catch (IllegalArgumentException e) {
                    return DataResult.error(() -> "Invalid UUID " + text);
                }
            });
        }
    };

    /**
     * This CODEC writes the text form. The real UUIDUtil.CODEC stores a UUID as an array of four
     * ints.
     */
    public static final Codec<UUID> CODEC = STRING_CODEC;
}
