/*
 * Records an invitation from a group member to another player, valid from createdAt until just
 * before expiresAt. The constructor throws NullPointerException for a null field and an INVALID
 * GroupFault for a self-invitation, a negative creation time, or an expiry not after creation. The
 * codec builds through the same constructor, so stored invitations are checked when decoded.
 */
package com.quavelia.mcphone.feature.chat.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

public record GroupInvitation(
        UUID id,
        UUID group,
        GroupMember inviter,
        UUID recipient,
        long createdAt,
        long expiresAt) {
    public GroupInvitation {
        Objects.requireNonNull(id);
        Objects.requireNonNull(group);
        Objects.requireNonNull(inviter);
        Objects.requireNonNull(recipient);
        if (
                inviter.id().equals(recipient) || createdAt < 0 || expiresAt <= createdAt) {
            throw new GroupFault(GroupStatus.INVALID);
        }
    }

    /**
     * The expiry instant itself counts as expired: with expiresAt 1000, this gives false at 999
     * and true at 1000.
     */
    public boolean expired(long now) {
        return now >= expiresAt;
    }

    public static final Codec<GroupInvitation> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("id").forGetter(GroupInvitation::id),
            UUIDUtil.CODEC.fieldOf("group").forGetter(GroupInvitation::group),
            GroupMember.CODEC.fieldOf("inviter").forGetter(GroupInvitation::inviter),
            UUIDUtil.CODEC.fieldOf("recipient").forGetter(GroupInvitation::recipient),
            Codec.LONG.fieldOf("created_at").forGetter(GroupInvitation::createdAt),
            Codec.LONG.fieldOf("expires_at").forGetter(GroupInvitation::expiresAt)
    ).apply(i, GroupInvitation::new));
}
