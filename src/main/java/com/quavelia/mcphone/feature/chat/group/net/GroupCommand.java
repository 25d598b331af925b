/*
 * Defines the closed set of requests a client can send about group chat, one record per action,
 * each carrying a request id. Compact constructors reject malformed input with
 * NullPointerException or IllegalArgumentException, so any instance has passed its checks on ids,
 * text lengths, list sizes and upload chunk bounds. Lists and byte arrays are copied on
 * construction.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public sealed interface GroupCommand permits GroupCommand.ListRooms, GroupCommand.Notices,
        GroupCommand.RespondInvitation, GroupCommand.Create, GroupCommand.History, GroupCommand.SendText,
        GroupCommand.Delete, GroupCommand.MarkRead, GroupCommand.Details, GroupCommand.Invite,
        GroupCommand.Leave, GroupCommand.Dissolve, GroupCommand.Rename, GroupCommand.Images,
        GroupCommand.Upload {
    UUID request();
    /**
     * Records with a group component override this through their accessor; ListRooms, Notices and
     * Create return null.
     */
    default UUID group() { return null; }

    record ListRooms(UUID request) implements GroupCommand { public ListRooms { required(request); } }
    record Notices(UUID request) implements GroupCommand { public Notices { required(request); } }
    record RespondInvitation(UUID request, UUID group, UUID invitation, boolean accept) implements GroupCommand { public RespondInvitation { required(request, group, invitation); } }
    record Create(UUID request, String name, List<UUID> members) implements GroupCommand {
        /**
         * List.copyOf fixes the list and throws on a null list or null element; between 1 and 127
         * ids are accepted.
         */
        public Create { required(request); bounded(name, 32); members = List.copyOf(members);
            if (members.isEmpty() || members.size() >= 128)
                throw new IllegalArgumentException("建群人数超限");
        }
    }
    record History(UUID request, UUID group) implements GroupCommand { public History { required(request, group); } }
    record SendText(UUID request, UUID group, String text) implements GroupCommand {
        /**
         * The 256 limit equals the one GroupService.sendText passes to TextSanitizer; null text is
         * rejected.
         */
        public SendText { required(request, group); bounded(text, 256); }
    }
    record Delete(UUID request, UUID group, UUID message) implements GroupCommand {
        public Delete { required(request, group, message); }
    }
    record MarkRead(UUID request, UUID group, long sequence) implements GroupCommand {
        /**
         * The sequence is not range-checked here.
         */
        public MarkRead { required(request, group); }
    }
    record Details(UUID request, UUID group) implements GroupCommand { public Details { required(request, group); } }
    record Invite(UUID request, UUID group, List<UUID> members) implements GroupCommand {
        public Invite { required(request, group); members = List.copyOf(members);
            // Same copy and 1 to 127 bounds as Create.
            if (members.isEmpty() || members.size() >= 128)
                throw new IllegalArgumentException("邀请人数超限"); }
    }
    record Leave(UUID request, UUID group) implements GroupCommand { public Leave { required(request, group); } }
    record Dissolve(UUID request, UUID group) implements GroupCommand { public Dissolve { required(request, group); } }
    record Rename(UUID request, UUID group, String name) implements GroupCommand {
        public Rename { required(request, group); bounded(name, 32); }
    }
    record Images(UUID request, UUID group, List<UUID> images) implements GroupCommand {
        public Images { required(request, group); images = List.copyOf(images);
            // Up to 20 ids, and an empty list is allowed.
            if (images.size() > 20) throw new IllegalArgumentException("图片批量超限"); }
    }
    record Upload(UUID request, UUID group, int width, int height, int frames, int frameMs,
                  int index, int count, byte[] data) implements GroupCommand {
        /**
         * Cloned in and out, so neither the sender's array nor a caller of data() can change the
         * stored chunk. A chunk holds at most 16384 bytes and index runs from 0 to count minus 1,
         * so count 3 allows 0, 1 and 2. With count at most 49, an image spans at most 802816
         * bytes; dimensions and timing are not checked.
         */
        public Upload { required(request, group); data = data.clone();
            if (data.length > 16384 || count < 1 || count > 49 || index < 0 || index >= count)
                throw new IllegalArgumentException("图片分片超限"); }
        public byte[] data() { return data.clone(); }
    }

    private static void required(UUID... ids) {
        // Throws NullPointerException at the first null id.
        for (UUID id : ids) Objects.requireNonNull(id);
    }

    private static void bounded(String value, int max) {
        // Null counts as invalid; length is measured in UTF-16 code units.
        if (value == null || value.length() > max) throw new IllegalArgumentException("文本超过协议上限");
    }
}
