package com.quavelia.mcphone.feature.chat.group;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** One directory row as a given member sees it. */
public record GroupSummary(UUID id, String name, UUID owner, int memberCount, List<UUID> portraits,
                           Optional<GroupMessage> last, int unread) {
    public GroupSummary {
        portraits = List.copyOf(portraits);
    }

    public static GroupSummary of(GroupRoom room, UUID player) {
        List<GroupMessage> visible = room.visible(player);
        return new GroupSummary(room.id(), room.name(), room.owner(), room.members().size(),
                room.members().stream().limit(4).map(GroupMember::id).toList(),
                visible.isEmpty() ? Optional.empty() : Optional.of(visible.get(visible.size() - 1)),
                room.unread(player));
    }

    /** Sort key on both sides; derived from the last message because it is not on the wire. */
    public long lastTime() {
        return last.map(entry -> entry.message().time()).orElse(0L);
    }
}
