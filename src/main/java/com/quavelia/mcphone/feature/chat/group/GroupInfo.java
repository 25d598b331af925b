/*
 * Snapshot of a room's identity, owner and members, taken from a GroupRoom through of.
 */
package com.quavelia.mcphone.feature.chat.group;

import java.util.List;
import java.util.UUID;

public record GroupInfo(UUID id, String name, UUID owner, List<GroupMember> members) {
    public GroupInfo {
        // The member list is copied, so a later change to the list handed in doesn't alter this
        // snapshot.
        members = List.copyOf(members);
    }

    public static GroupInfo of(GroupRoom room) {
        return new GroupInfo(room.id(), room.name(), room.owner(), room.members());
    }
}
