/*
 * Holds the fields of an image chat message and converts them to and from NBT or JSON with its
 * codec.
 */
package com.quavelia.mcphone.feature.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/** An image message: the stored image's id, its size, frame count and frame delay in ms. */
public record ImageBody(UUID image, int width, int height, int frames, int delay) implements ChatBody {
    public ImageBody {
        Objects.requireNonNull(image);
    }

    /**
     * All five fields are required when decoding; width, height, frames and delay are not
     * range-checked here or in the constructor.
     */
    static final Codec<ImageBody> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("image").forGetter(ImageBody::image),
            Codec.INT.fieldOf("width").forGetter(ImageBody::width),
            Codec.INT.fieldOf("height").forGetter(ImageBody::height),
            Codec.INT.fieldOf("frames").forGetter(ImageBody::frames),
            Codec.INT.fieldOf("delay").forGetter(ImageBody::delay)
    ).apply(i, ImageBody::new));
}
