/*
 * Holds one group chat room as an immutable snapshot. It keeps members, up to 100 messages each
 * carrying a room-wide sequence number, and per-member read marks, hidden message ids and join
 * points. The compact constructor copies every collection and throws an INVALID GroupFault on
 * inconsistent state, so every instance, including one decoded from disk, keeps these rules.
 * visible filters a member's view by join point and hidden ids, and unread counts the visible
 * messages from others past that member's read mark. The two codecs differ only in whether
 * joined_after must be present.
 */
package com.quavelia.mcphone.feature.chat.group;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.mojang.serialization.codecs.UnboundedMapCodec;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.UUIDUtil;

public record GroupRoom(
        UUID id,
        String name,
        UUID owner,
        List<GroupMember> members,
        List<GroupMessage> messages,
        long sequence,
        long revision,
        Map<UUID, Long> read,
        Map<UUID, List<UUID>> deleted,
        Map<UUID, Long> joinedAfter) {
    /**
     * For callers without join points; every member then sees all retained messages.
     */
    public GroupRoom(UUID id, String name, UUID owner, List<GroupMember> members,
                     List<GroupMessage> messages, long sequence, long revision,
                     Map<UUID, Long> read, Map<UUID, List<UUID>> deleted) {
        this(id, name, owner, members, messages, sequence, revision, read, deleted, Map.of());
    }

    public GroupRoom {
        Objects.requireNonNull(id);
        Objects.requireNonNull(owner);
        if (
                name == null || name.isBlank() || name.length() > 32
                        || members.isEmpty() || members.size() > GroupBook.MAX_MEMBERS
                        || messages.size() > 100 || sequence < 0 || revision < 0) {
            throw new GroupFault(GroupStatus.INVALID);
        }
        // The copies make the record immutable; List.copyOf and Map.copyOf also throw
        // NullPointerException on null elements.
        members = List.copyOf(members);
        messages = List.copyOf(messages);
        read = Map.copyOf(read);
        joinedAfter = Map.copyOf(joinedAfter);
        // deleted is copied one level deeper, so its inner lists cannot be changed through the
        // caller's map either.
        deleted = deleted.entrySet().stream().collect(Collectors.toUnmodifiableMap(
                Map.Entry::getKey, e -> List.copyOf(e.getValue())));
        var ids = new HashSet<UUID>();
        for (var member : members) {
            if (!ids.add(member.id())) throw new GroupFault(GroupStatus.INVALID);
        }
        // Every keyed map may name only current members, and the owner must be one of them.
        if (
                !ids.contains(owner) || !ids.containsAll(read.keySet())
                        || !ids.containsAll(deleted.keySet())
                        || !ids.containsAll(joinedAfter.keySet())) {
            throw new GroupFault(GroupStatus.INVALID);
        }

        // Message sequences must rise strictly from above 0 and not pass the room counter. With
        // sequence 5, [1, 3, 5] passes, but [3, 3] or [6] throws.
        long previous = 0;
        var messageIds = new HashSet<UUID>();
        for (var entry : messages) {
            if (
                    entry.sequence() <= previous || entry.sequence() > sequence
                            || !messageIds.add(entry.message().id())) {
                throw new GroupFault(GroupStatus.INVALID);
            }
            previous = entry.sequence();
        }
        // Read marks and join points are sequence positions, so each must lie in 0..sequence.
        for (long value : read.values()) {
            if (value < 0 || value > sequence) throw new GroupFault(GroupStatus.INVALID);
        }
        for (long value : joinedAfter.values()) {
            if (value < 0 || value > sequence) throw new GroupFault(GroupStatus.INVALID);
        }
        for (var hidden : deleted.values()) {
            // Each member may hide at most 100 distinct ids, all of them messages still in the
            // room.
            if (
                    hidden.size() > 100 || new HashSet<>(hidden).size() != hidden.size()
                            || !messageIds.containsAll(hidden)) {
                throw new GroupFault(GroupStatus.INVALID);
            }
        }
    }

    public boolean contains(UUID player) {
        return members.stream().anyMatch(m -> m.id().equals(player));
    }

    public void requireMember(UUID player) {
        if (!contains(player)) throw new GroupFault(GroupStatus.NOT_MEMBER);
    }

    /// 每个成员都有自己的当前窗口；消息保持全局 sequence 的相对顺序和 ID，不跨成员改写
    public List<GroupMessage> visible(UUID player) {
        requireMember(player);
        var hidden = new HashSet<>(deleted.getOrDefault(player, List.of()));
        // A member with no entry defaults to 0 and sees every retained message.
        long joined = joinedAfter.getOrDefault(player, 0L);

        return messages.stream().filter(m -> m.sequence() > joined && !hidden.contains(m.message().id())).toList();
    }

    public int unread(UUID player) {
        // Works on the member's own visible view, so hidden messages and those before joining are
        // never unread, and the member's own messages are excluded. With read mark 4 and visible
        // sequences 3, 5 and 6, where 6 was sent by this player, the result is 1. A non-member
        // gets NOT_MEMBER through visible.
        long seen = read.getOrDefault(player, 0L);

        return (int) visible(player).stream()
                .filter(m -> m.sequence() > seen && !m.message().sender().equals(player))
                .count();
    }

    public static final Codec<GroupRoom> CODEC = codec(true);
    static final Codec<GroupRoom> LEGACY_CODEC = codec(false);

    /**
     * With requireJoinedAfter false, a missing joined_after decodes as an empty map; GroupData
     * uses this legacy codec for format 1 saves.
     */
    private static Codec<GroupRoom> codec(boolean requireJoinedAfter) {
        UnboundedMapCodec<UUID, Long> joined = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG);

        return RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("id").forGetter(GroupRoom::id),
                Codec.STRING.fieldOf("name").forGetter(GroupRoom::name),
                UUIDUtil.CODEC.fieldOf("owner").forGetter(GroupRoom::owner),
                GroupMember.CODEC.listOf().fieldOf("members").forGetter(GroupRoom::members),
                GroupMessage.CODEC.listOf().fieldOf("messages").forGetter(GroupRoom::messages),
                Codec.LONG.fieldOf("sequence").forGetter(GroupRoom::sequence),
                Codec.LONG.fieldOf("revision").forGetter(GroupRoom::revision),
                Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG).fieldOf("read").forGetter(GroupRoom::read),
                Codec.unboundedMap(UUIDUtil.STRING_CODEC, UUIDUtil.CODEC.listOf()).fieldOf("deleted").forGetter(GroupRoom::deleted),
                (requireJoinedAfter ? joined.fieldOf("joined_after")
                        : joined.optionalFieldOf("joined_after", Map.of()))
                        .forGetter(GroupRoom::joinedAfter)
        ).apply(i, GroupRoom::new));
    }
}
