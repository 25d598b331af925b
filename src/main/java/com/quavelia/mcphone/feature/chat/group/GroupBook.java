package com.quavelia.mcphone.feature.chat.group;

import com.quavelia.mcphone.feature.chat.ChatMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * Rooms and pending invitations, used on the server thread only. GroupData marks itself dirty
 * after a call returns, so every method checks everything before it changes anything. A room
 * change swaps in a new GroupRoom with the revision raised; an unchanged room keeps its instance.
 */
public final class GroupBook {
    static final int MAX_GROUPS = 32;
    static final int MAX_MEMBERS = 128;
    static final int MAX_NOTICES = 64;
    static final long INVITATION_TTL = 7L * 24 * 60 * 60 * 1000;

    private final Map<UUID, GroupRoom> rooms = new LinkedHashMap<>();
    private final Map<UUID, GroupInvitation> invitations = new LinkedHashMap<>();

    /** Throws on any inconsistency, which locks the save (GroupData.load). */
    public static GroupBook restore(List<GroupRoom> rooms, List<GroupInvitation> invitations) {
        GroupBook book = new GroupBook();
        Map<UUID, Integer> groupsPerPlayer = new HashMap<>();
        for (GroupRoom room : rooms) {
            if (book.rooms.put(room.id(), room) != null) throw new GroupFault(GroupStatus.INVALID);
            for (GroupMember member : room.members()) {
                if (groupsPerPlayer.merge(member.id(), 1, Integer::sum) > MAX_GROUPS) {
                    throw new GroupFault(GroupStatus.INVALID);
                }
            }
        }
        var pairs = new HashSet<List<UUID>>();
        for (GroupInvitation invitation : invitations) {
            GroupRoom room = book.rooms.get(invitation.group());
            if (room == null || room.contains(invitation.recipient())
                    || !pairs.add(List.of(invitation.group(), invitation.recipient()))
                    || book.invitations.put(invitation.id(), invitation) != null) {
                throw new GroupFault(GroupStatus.INVALID);
            }
        }
        return book;
    }

    public List<GroupRoom> snapshot() {
        return List.copyOf(rooms.values());
    }

    public List<GroupInvitation> invitationSnapshot() {
        return List.copyOf(invitations.values());
    }

    /** A missing room and a room without the player both read as NOT_MEMBER. */
    public GroupRoom room(UUID group, UUID player) {
        GroupRoom room = rooms.get(group);
        if (room == null) throw new GroupFault(GroupStatus.NOT_MEMBER);
        room.requireMember(player);
        return room;
    }

    /** Rooms with no membership check, for image upkeep; null when the room is gone. */
    public GroupRoom forMaintenance(UUID group) {
        return rooms.get(group);
    }

    public Collection<GroupRoom> groups(UUID player) {
        return rooms.values().stream().filter(room -> room.contains(player)).toList();
    }

    /** The owner becomes the only member; the invited friends get invitations. */
    public GroupRoom create(UUID id, GroupMember owner, String name, List<GroupMember> invited,
                            Predicate<UUID> isFriendOfOwner) {
        long now = System.currentTimeMillis();
        if (1 + invited.size() > MAX_MEMBERS || groups(owner.id()).size() >= MAX_GROUPS) {
            throw new GroupFault(GroupStatus.LIMIT);
        }
        var room = new GroupRoom(id, name, owner.id(), List.of(owner), List.of(), 0, 0, Map.of(), Map.of());
        var created = invitations(room, owner, invited, isFriendOfOwner, now);
        rooms.put(id, room);
        created.forEach(invitation -> invitations.put(invitation.id(), invitation));
        return room;
    }

    public GroupMessage append(UUID group, UUID sender, String senderName, ChatMessage message) {
        GroupRoom room = room(group, sender);
        var entry = new GroupMessage(room.sequence() + 1, senderName, message);
        var messages = new ArrayList<>(room.messages());
        messages.add(entry);
        // The window keeps the newest 100; hidden lists drop the ids that fell out of it.
        var evicted = new HashSet<UUID>();
        while (messages.size() > 100) evicted.add(messages.remove(0).message().id());
        var deleted = new HashMap<UUID, List<UUID>>();
        room.deleted().forEach((player, ids) -> deleted.put(player,
                ids.stream().filter(hidden -> !evicted.contains(hidden)).toList()));
        put(room, room.members(), messages, entry.sequence(), room.read(), deleted, room.joinedAfter(), room.name());
        return entry;
    }

    /** Read marks only move forward and are clamped to the room's sequence. */
    public GroupRoom markRead(UUID group, UUID player, long through) {
        GroupRoom room = room(group, player);
        long mark = Math.max(0, Math.min(through, room.sequence()));
        if (mark <= room.read().getOrDefault(player, 0L)) return room;
        var read = new HashMap<>(room.read());
        read.put(player, mark);
        return put(room, room.members(), room.messages(), room.sequence(), read, room.deleted(), room.joinedAfter(), room.name());
    }

    /** Hides a message the player can see, for that player only. */
    public boolean hide(UUID group, UUID player, UUID message) {
        GroupRoom room = room(group, player);
        if (room.visible(player).stream().noneMatch(entry -> entry.message().id().equals(message))) return false;
        var deleted = new HashMap<>(room.deleted());
        var hidden = new ArrayList<>(deleted.getOrDefault(player, List.of()));
        hidden.add(message);
        deleted.put(player, hidden);
        put(room, room.members(), room.messages(), room.sequence(), room.read(), deleted, room.joinedAfter(), room.name());
        return true;
    }

    /** The owner dissolves instead of leaving. The leaver's pending invitations to the room go too. */
    public GroupRoom leave(UUID group, UUID player) {
        GroupRoom room = room(group, player);
        if (room.owner().equals(player)) throw new GroupFault(GroupStatus.INVALID);
        var members = room.members().stream().filter(member -> !member.id().equals(player)).toList();
        var read = new HashMap<>(room.read());
        var deleted = new HashMap<>(room.deleted());
        var joined = new HashMap<>(room.joinedAfter());
        read.remove(player);
        deleted.remove(player);
        joined.remove(player);
        GroupRoom next = put(room, members, room.messages(), room.sequence(), read, deleted, joined, room.name());
        invitations.values().removeIf(invitation -> invitation.group().equals(group)
                && invitation.inviter().id().equals(player));
        return next;
    }

    /** Removes the room and its invitations and returns the room as it was. */
    public GroupRoom dissolve(UUID group, UUID player) {
        GroupRoom room = room(group, player);
        if (!room.owner().equals(player)) throw new GroupFault(GroupStatus.OWNER_REQUIRED);
        rooms.remove(group);
        invitations.values().removeIf(invitation -> invitation.group().equals(group));
        return room;
    }

    public GroupRoom rename(UUID group, UUID player, String name) {
        GroupRoom room = room(group, player);
        if (!room.owner().equals(player)) throw new GroupFault(GroupStatus.OWNER_REQUIRED);
        if (room.name().equals(name)) return room;
        return put(room, room.members(), room.messages(), room.sequence(), room.read(), room.deleted(), room.joinedAfter(), name);
    }

    public int invitationCount() {
        return invitations.size();
    }

    /**
     * Any member may invite. People already in the room or already invited to it are skipped, and
     * an existing invitation keeps its expiry.
     */
    public GroupRoom invite(UUID group, UUID actor, List<GroupMember> invitees, Predicate<UUID> isFriendOfActor, long now) {
        GroupRoom room = room(group, actor);
        GroupMember inviter = room.members().stream().filter(member -> member.id().equals(actor)).findFirst().orElseThrow();
        var pending = new HashSet<>(pendingRecipients(group));
        var fresh = new LinkedHashMap<UUID, GroupMember>();
        for (GroupMember invitee : invitees) {
            if (!room.contains(invitee.id()) && !pending.contains(invitee.id())) fresh.putIfAbsent(invitee.id(), invitee);
        }
        if (room.members().size() + fresh.size() > MAX_MEMBERS) throw new GroupFault(GroupStatus.LIMIT);
        var created = invitations(room, inviter, List.copyOf(fresh.values()), isFriendOfActor, now);
        created.forEach(invitation -> invitations.put(invitation.id(), invitation));
        return room;
    }

    /** The player's live invitations, oldest first, at most 64. */
    public List<GroupInviteNotice> notices(UUID player, long now) {
        return invitations.values().stream()
                .filter(invitation -> invitation.recipient().equals(player) && !invitation.expired(now)
                        && rooms.containsKey(invitation.group()))
                .sorted(Comparator.comparingLong(GroupInvitation::createdAt))
                .limit(MAX_NOTICES)
                .map(invitation -> new GroupInviteNotice(invitation.id(), invitation.group(),
                        rooms.get(invitation.group()).name(), invitation.inviter(),
                        invitation.createdAt(), invitation.expiresAt()))
                .toList();
    }

    /**
     * Accepting joins the responder, who then sees only messages sent after joining; declining
     * drops the invitation. A missing, expired or foreign invitation is INVITATION_GONE.
     */
    public GroupRoom respond(UUID group, UUID invitation, GroupMember responder, boolean accept,
                             BiPredicate<UUID, UUID> areFriends, long now) {
        GroupInvitation found = invitations.get(invitation);
        GroupRoom room = rooms.get(group);
        if (found == null || room == null || !found.group().equals(group)
                || !found.recipient().equals(responder.id()) || found.expired(now)) {
            throw new GroupFault(GroupStatus.INVITATION_GONE);
        }
        GroupRoom next = room;
        if (accept && !room.contains(responder.id())) {
            if (!areFriends.test(found.inviter().id(), responder.id())) throw new GroupFault(GroupStatus.INVALID);
            if (room.members().size() >= MAX_MEMBERS || groups(responder.id()).size() >= MAX_GROUPS) {
                throw new GroupFault(GroupStatus.LIMIT);
            }
            var members = new ArrayList<>(room.members());
            members.add(responder);
            var read = new HashMap<>(room.read());
            var joined = new HashMap<>(room.joinedAfter());
            read.put(responder.id(), room.sequence());
            joined.put(responder.id(), room.sequence());
            next = put(room, members, room.messages(), room.sequence(), read, room.deleted(), joined, room.name());
        }
        invitations.values().removeIf(other -> other.group().equals(group) && other.recipient().equals(responder.id()));
        return next;
    }

    public int expireInvitations(long now) {
        int before = invitations.size();
        invitations.values().removeIf(invitation -> invitation.expired(now));
        return before - invitations.size();
    }

    /** Distinct recipients of the room's pending invitations; empty for an unknown room. */
    public List<UUID> pendingRecipients(UUID group) {
        return invitations.values().stream().filter(invitation -> invitation.group().equals(group))
                .map(GroupInvitation::recipient).distinct().toList();
    }

    private static List<GroupInvitation> invitations(GroupRoom room, GroupMember inviter, List<GroupMember> invitees,
                                                     Predicate<UUID> isFriend, long now) {
        var seen = new HashSet<UUID>();
        var created = new ArrayList<GroupInvitation>();
        for (GroupMember invitee : invitees) {
            if (!seen.add(invitee.id()) || !isFriend.test(invitee.id())) throw new GroupFault(GroupStatus.INVALID);
            created.add(new GroupInvitation(UUID.randomUUID(), room.id(), inviter, invitee.id(), now, now + INVITATION_TTL));
        }
        return created;
    }

    /** Builds the changed room (its constructor checks every invariant) and only then swaps it in. */
    private GroupRoom put(GroupRoom room, List<GroupMember> members, List<GroupMessage> messages, long sequence,
                          Map<UUID, Long> read, Map<UUID, List<UUID>> deleted, Map<UUID, Long> joinedAfter, String name) {
        var next = new GroupRoom(room.id(), Objects.requireNonNull(name), room.owner(), members, messages, sequence,
                room.revision() + 1, read, deleted, joinedAfter);
        rooms.put(room.id(), next);
        return next;
    }
}
