/*
 * Defines the closed set of group replies from server to client, so a switch over GroupReply can
 * cover every case. Five of the eight records carry the client's request id, and Directory,
 * Updated and Notices do not. Every record holding a list copies it on construction, so later
 * changes to the caller's list don't reach a built reply.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.group.GroupInfo;
import com.quavelia.mcphone.feature.chat.group.GroupInviteNotice;
import com.quavelia.mcphone.feature.chat.group.GroupMessage;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;

import java.util.List;
import java.util.UUID;

/** Server-to-client group messages; GroupWire gives each its wire id. */
public sealed interface GroupReply permits GroupReply.Directory, GroupReply.History, GroupReply.Message,
        GroupReply.Result, GroupReply.Details, GroupReply.Deleted, GroupReply.Updated, GroupReply.Notices {
    record Directory(List<GroupSummary> groups) implements GroupReply {
        public Directory { groups = List.copyOf(groups); }
    }
    /**
     * History carries the room's info alongside its messages, with a revision and a sequence
     * number, so one reply gives both the room state and its content.
     */
    record History(UUID request, UUID group, long revision, long sequence, GroupInfo info,
                   List<GroupMessage> messages) implements GroupReply {
        public History { messages = List.copyOf(messages); }
    }
    /**
     * Message carries a whole GroupSummary rather than a bare message, with the revision it
     * belongs to.
     */
    record Message(UUID request, long revision, GroupSummary summary) implements GroupReply {}
    /** group is null for commands not tied to a room. */
    record Result(UUID request, UUID group, GroupStatus status) implements GroupReply {}
    record Details(UUID request, long revision, GroupInfo info) implements GroupReply {}
    /**
     * Deleted reports the outcome for one message id together with a message list and revision.
     */
    record Deleted(UUID request, UUID group, UUID message, ChatDeletionResult status, long revision,
                   List<GroupMessage> messages) implements GroupReply {
        public Deleted { messages = List.copyOf(messages); }
    }
    /**
     * Updated carries no request id, so it is not tied to any one request; the info it holds comes
     * with its revision.
     */
    record Updated(long revision, GroupInfo info) implements GroupReply {}
    record Notices(List<GroupInviteNotice> invitations) implements GroupReply {
        public Notices { invitations = List.copyOf(invitations); }
    }
}
