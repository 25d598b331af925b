package com.quavelia.mcphone.feature.chat.group;

import java.util.UUID;

/** A pending invitation as its recipient sees it, with the room's current name. */
public record GroupInviteNotice(UUID id, UUID group, String name, GroupMember inviter, long createdAt, long expiresAt) {
}
