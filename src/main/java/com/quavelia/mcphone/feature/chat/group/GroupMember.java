/*
 * Identifies a group member by player UUID and display name. The name must be non-blank and at
 * most 32 characters, and the codec builds through the same check, so an invalid stored name is
 * rejected when decoded.
 */
package com.quavelia.mcphone.feature.chat.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record GroupMember(UUID id, String name) {
    public GroupMember {
        Objects.requireNonNull(id);
        if (name == null || name.isBlank() || name.length() > 32) {
            throw new GroupFault(GroupStatus.INVALID);
        }
    }

    public static final Codec<GroupMember> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(GroupMember::id),
            Codec.STRING.fieldOf("name").forGetter(GroupMember::name)
    ).apply(i, GroupMember::new));
}
