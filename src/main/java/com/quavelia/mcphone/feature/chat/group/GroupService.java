/*
 * Server-side entry point for group chat: each public method gets the player's server, loads the
 * persisted GroupData and delegates to its book(), calling setDirty after a change so the data is
 * saved. Most mutating calls first pass requirePhone, and create, invite, notices and
 * respondInvitation expire old invitations before acting. Member display names come from member,
 * which uses the online player list or FriendData. Image ids are handed to GroupImageFiles.clean
 * after a send or a dissolve. The checks in this class fail by throwing GroupFault with a
 * GroupStatus.
 */
package com.quavelia.mcphone.feature.chat.group;

import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.FriendData;
import com.quavelia.mcphone.feature.chat.FriendGuard;
import com.quavelia.mcphone.feature.chat.ImageBody;
import com.quavelia.mcphone.util.TextSanitizer;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GroupService {
    private GroupService() {}

    /**
     * Looks up the room as this player sees it; mayReadImage treats a GroupFault thrown from this
     * lookup as denied access.
     */
    public static GroupRoom read(ServerPlayer player, UUID group) {
        return GroupData.get(player.level().getServer()).book().room(group, player.getUUID());
    }

    /**
     * Sorted newest activity first by lastTime, with equal times falling back to id order so the
     * list is stable between calls; the client cache re-sorts incoming summaries with the same
     * comparator.
     */
    public static List<GroupSummary> summaries(ServerPlayer player) {
        return GroupData.get(player.level().getServer()).book().groups(player.getUUID()).stream()
                .map(room -> GroupSummary.of(room, player.getUUID()))
                .sorted(Comparator.comparingLong(GroupSummary::lastTime).reversed()
                        .thenComparing(GroupSummary::id)).toList();
    }

    public static GroupRoom create(ServerPlayer player, String name, List<UUID> members) {
        requirePhone(player);
        MinecraftServer server = player.level().getServer();
        FriendData friends = FriendData.get(server);
        GroupData data = GroupData.get(server);
        // Old invitations are swept before the room is built, so the book works on the current
        // set.
        expireInvitations(data);
        List<GroupMember> invited = members.stream().map(id -> member(server, friends, id)).toList();
        // Each requested id becomes a GroupMember with a display name; friendship with the creator
        // is not checked here but passed to the book as a predicate.
        GroupRoom room = data.book().create(UUID.randomUUID(), member(server, friends, player.getUUID()), name,
                invited, id -> friends.areFriends(player.getUUID(), id));
        data.setDirty();
        return room;
    }

    public static GroupMessage sendText(ServerPlayer player, UUID group, String raw) {
        // Text is sanitized with a 256 limit first, and a message that is blank afterwards is
        // rejected with INVALID before any phone or membership check.
        String text = TextSanitizer.sanitize(raw, 256);
        if (text.isBlank()) throw new GroupFault(GroupStatus.INVALID);
        return append(player, group, ChatMessage.text(player.getUUID(), text, System.currentTimeMillis()));
    }

    public static GroupMessage sendImage(ServerPlayer player, UUID group, UUID image,
            int width, int height, int frames, int delay) {
        // Builds an image message stamped with the current time; the dimensions and timing go into
        // ImageBody as given, without checks in this method.
        return append(player, group, new ChatMessage(player.getUUID(), System.currentTimeMillis(),
                new ImageBody(image, width, height, frames, delay)));
    }

    /**
     * Shared send path for text and images: check the phone and access, snapshot the room's image
     * ids, append under the sender's current name, save, then hand the image ids to clean.
     */
    private static GroupMessage append(ServerPlayer player, UUID group, ChatMessage message) {
        requirePhone(player);
        read(player, group);
        MinecraftServer server = player.level().getServer();
        GroupData data = GroupData.get(server);
        GroupRoom before = data.book().room(group, player.getUUID());
        // Captured before the append so clean can be given both the ids the room held and the ids
        // imageReferences still counts afterwards.
        Set<UUID> beforeImages = imageIds(before.messages());
        // The sender's display name is resolved now through member and passed to the book with the
        // message.
        GroupMessage entry = data.book().append(group, player.getUUID(), member(server, FriendData.get(server),
                player.getUUID()).name(), message);
        data.setDirty();
        GroupImageFiles.clean(server, beforeImages, imageReferences(server, group));
        return entry;
    }

    public static void markRead(ServerPlayer player, UUID group, long through) {
        GroupData data = GroupData.get(player.level().getServer());
        GroupRoom before = data.book().room(group, player.getUUID());
        data.book().markRead(group, player.getUUID(), through);
        // Reference comparison: setDirty runs only when the room lookup returns a different
        // instance after markRead, so a mark that leaves the room object unchanged causes no save.
        if (before != data.book().room(group, player.getUUID())) data.setDirty();
    }

    public static boolean delete(ServerPlayer player, UUID group, UUID message) {
        requirePhone(player);
        GroupData data = GroupData.get(player.level().getServer());
        // The data is saved only when hide reports a change, and that same flag is returned to the
        // caller.
        boolean result = data.book().hide(group, player.getUUID(), message);
        if (result) data.setDirty();
        return result;
    }

    public static GroupRoom leave(ServerPlayer player, UUID group) {
        requirePhone(player);
        // The room is read before leave runs, so the caller gets the room as it was while the
        // player was still in it.
        GroupRoom before = read(player, group);
        GroupData data = GroupData.get(player.level().getServer());
        data.book().leave(group, player.getUUID());
        data.setDirty();
        return before;
    }

    public static GroupRoom dissolve(ServerPlayer player, UUID group) {
        requirePhone(player);
        MinecraftServer server = player.level().getServer();
        GroupData data = GroupData.get(server);
        // dissolve returns the room as it was, which supplies the message list for the image
        // cleanup below.
        GroupRoom before = data.book().dissolve(group, player.getUUID());
        data.setDirty();
        // Every image id of the dissolved room is passed with an empty set of still-referenced
        // ids.
        GroupImageFiles.clean(server, imageIds(before.messages()), Set.of());
        return before;
    }

    public static GroupRoom rename(ServerPlayer player, UUID group, String name) {
        requirePhone(player);
        GroupData data = GroupData.get(player.level().getServer());
        data.book().rename(group, player.getUUID(), name);
        data.setDirty();
        // A fresh read after renaming, so the caller sees the name as the book stored it.
        return read(player, group);
    }

    public static GroupRoom invite(ServerPlayer player, UUID group, List<UUID> members) {
        requirePhone(player);
        MinecraftServer server = player.level().getServer();
        GroupData data = GroupData.get(server);
        expireInvitations(data);
        FriendData friends = FriendData.get(server);
        // The invitation count is compared before and after instead of saving unconditionally: 3
        // before and 5 after saves, while an invite that adds none saves only if the expiry above
        // already did.
        int beforeInvites = data.book().invitationCount();
        GroupRoom room = data.book().invite(group, player.getUUID(), members.stream()
                .map(id -> member(server, friends, id)).toList(), id -> friends.areFriends(player.getUUID(), id),
                System.currentTimeMillis());
        if (data.book().invitationCount() != beforeInvites) data.setDirty();
        return room;
    }

    public static List<GroupInviteNotice> notices(ServerPlayer player) {
        GroupData data = GroupData.get(player.level().getServer());
        expireInvitations(data);
        // The current time is passed along for the book's own time checks on top of the sweep just
        // done.
        return data.book().notices(player.getUUID(), System.currentTimeMillis());
    }

    public static GroupRoom respondInvitation(ServerPlayer player, UUID group, UUID invitation, boolean accept) {
        requirePhone(player);
        MinecraftServer server = player.level().getServer();
        GroupData data = GroupData.get(server);
        expireInvitations(data);
        FriendData friends = FriendData.get(server);
        // Unlike create and invite, the friendship test here takes both ids, leaving the choice of
        // pair to the book; the result is saved unconditionally.
        GroupRoom room = data.book().respond(group, invitation, member(server, friends, player.getUUID()), accept,
                (left, right) -> friends.areFriends(left, right), System.currentTimeMillis());
        data.setDirty();
        return room;
    }

    private static void expireInvitations(GroupData data) {
        // Saves only when the book reports a positive number of expired invitations.
        if (data.book().expireInvitations(System.currentTimeMillis()) > 0) data.setDirty();
    }

    public static void requirePhone(ServerPlayer player) {
        // Throws NO_PHONE when the player has disconnected, when the server's player list maps the
        // UUID to a different ServerPlayer object (a stale reference), or when FriendGuard finds
        // no phone on the player.
        if (player.hasDisconnected() || player.level().getServer().getPlayerList().getPlayer(player.getUUID())
                != player || !FriendGuard.carriesPhone(player)) throw new GroupFault(GroupStatus.NO_PHONE);
    }

    public static boolean mayReadImage(ServerPlayer player, UUID group, UUID image) {
        try {
            // Allows an image only if it appears in a message visible to the player in that group;
            // a GroupFault from the lookup yields false instead of propagating.
            return read(player, group).visible(player.getUUID()).stream().anyMatch(m ->
                    m.message().body() instanceof ImageBody body && body.image().equals(image));
        } catch (GroupFault e) { return false; }
    }

    /** Collects the image ids of the newest 20 image messages of every room. */
    public static Set<UUID> imageReferences(MinecraftServer server) {
        HashSet<UUID> result = new HashSet<>();
        for (GroupRoom room : GroupData.get(server).book().snapshot()) {
            LinkedHashSet<UUID> ids = new LinkedHashSet<>();
            // Walks from the newest message backwards and stops at 20 distinct ids, so an image
            // sent twice counts once and the scan reaches further back; with one repeat among the
            // newest 21 image messages, ids come from those 21.
            for (int index = room.messages().size() - 1; index >= 0 && ids.size() < 20; index--) {
                if (room.messages().get(index).message().body() instanceof ImageBody image) ids.add(image.image());
            }
            result.addAll(ids);
        }
        return Set.copyOf(result);
    }

    public static Set<UUID> imageReferences(MinecraftServer server, UUID group) {
        // forMaintenance takes no player id, so no membership applies; an unknown group gives an
        // empty set, and append uses this set as the ids still referenced after a send.
        GroupRoom room = GroupData.get(server).book().forMaintenance(group);
        if (room == null) return Set.of();
        LinkedHashSet<UUID> result = new LinkedHashSet<>();
        for (int index = room.messages().size() - 1; index >= 0 && result.size() < 20; index--) {
            if (room.messages().get(index).message().body() instanceof ImageBody image) result.add(image.image());
        }
        return Set.copyOf(result);
    }

    private static Set<UUID> imageIds(List<GroupMessage> messages) {
        // Every image id in the list with no window limit; duplicates collapse in the set.
        return messages.stream().filter(m -> m.message().body() instanceof ImageBody)
                .map(m -> ((ImageBody) m.message().body()).image()).collect(Collectors.toSet());
    }

    private static GroupMember member(MinecraftServer server, FriendData friends, UUID id) {
        // Prefers the live name of an online player, then the name FriendData holds; if both are
        // missing or blank, the first 8 characters of the UUID string are used, such as 123e4567
        // for an id starting 123e4567-e89b.
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        String name = online == null ? friends.getName(id) : online.getName().getString();
        if (name == null || name.isBlank()) name = id.toString().substring(0, 8);
        // Sanitized with a 32 limit; a name that becomes blank here falls back to the same UUID
        // prefix.
        name = TextSanitizer.sanitize(name, 32);
        return new GroupMember(id, name.isBlank() ? id.toString().substring(0, 8) : name);
    }
}
