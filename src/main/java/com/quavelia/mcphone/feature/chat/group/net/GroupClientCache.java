/*
 * Holds the client's copy of group-chat state in static fields: the room directory, invitation
 * notices, the single open room's message window and info, and the pending request ids for
 * history, details, deletion and tracked operations. Work is registered through open,
 * requestDetails, beginDeletion, track or requestNotices, each keyed by a request UUID. Every
 * server reply then goes through accept, which matches it against those pending ids and revision
 * floors and drops replies that no longer fit. Screens read the getters and consume methods, and
 * get Message and Result replies pushed through the two listeners. close resets per-room state and
 * clear resets everything.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.group.GroupInfo;
import com.quavelia.mcphone.feature.chat.group.GroupInviteNotice;
import com.quavelia.mcphone.feature.chat.group.GroupMessage;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

/** Client-owned, bounded view of the group service. */
public final class GroupClientCache {
    private GroupClientCache() {}

    /**
     * Directory of rooms, replaced by Directory replies and trimmed to 32 when a Message reply
     * reorders it.
     */
    private static List<GroupSummary> groups = List.of();
    private static List<GroupInviteNotice> invitations = List.of();
    /**
     * Id of the pending notices request; a Result with the same id stores its status in
     * noticesError and clears this.
     */
    private static UUID noticeRequest;
    private static GroupStatus noticesError;
    private static boolean noticesLoaded;
    /**
     * entries and messages are always set together by setEntries, in the same order, messages
     * holding just the ChatMessage of each entry.
     */
    private static List<GroupMessage> entries = List.of();
    private static List<ChatMessage> messages = List.of();
    /**
     * open is the room shown; history, detailRequest and deleteRequest are the ids of its pending
     * history, details and deletion requests, detailGroup and deleting name their targets, and
     * infoGroup is the room whose info and infoRevision are held.
     */
    private static UUID open, history, detailRequest, detailGroup, deleting, deleteRequest, infoGroup;
    private static GroupInfo info;
    private static GroupStatus historyError, detailsError;
    /**
     * Set when the open room drops out of the directory or its history request returns NOT_MEMBER;
     * removed(group) reports it only for the open room.
     */
    private static boolean removed;
    /**
     * Highest revision of a successful deletion in the open room; history pages and pushed
     * messages with a lower revision are ignored so they cannot bring back the deleted entry.
     */
    private static long deletionFloor;
    private static long infoRevision;
    private static ChatDeletionResult deleteResult;
    /**
     * Insertion-ordered so track can evict the oldest; a key with a null value is a request still
     * waiting for its Result.
     */
    private static final Map<UUID, GroupReply.Result> operations = new LinkedHashMap<>();
    /**
     * No-op defaults let accept call the listeners before any screen has registered.
     */
    private static Consumer<GroupReply.Message> listener = ignored -> {};
    private static Consumer<GroupReply.Result> resultListener = ignored -> {};

    public static void setMessageListener(Consumer<GroupReply.Message> value) { listener = value; }
    public static void setResultListener(Consumer<GroupReply.Result> value) { resultListener = value; }

    public static List<GroupSummary> groups() { return groups; }
    public static List<GroupInviteNotice> invitations() { return invitations; }
    public static boolean noticesLoaded() { return noticesLoaded; }
    public static GroupStatus noticesError() { return noticesError; }
    /**
     * Only the id is recorded and noticesLoaded is left as is, so loaded invitations keep showing
     * until the reply arrives.
     */
    public static void requestNotices(UUID request) { noticeRequest = request; noticesError = null; }
    public static List<ChatMessage> messages() { return messages; }
    public static List<GroupMessage> entries() { return entries; }
    public static GroupInfo info() { return info; }
    public static boolean removed() { return removed; }
    public static boolean removed(UUID group) { return Objects.equals(open, group) && removed; }
    public static UUID pendingHistory() { return history; }
    /**
     * Read-and-clear, so each history failure is reported once.
     */
    public static GroupStatus consumeHistoryError() {
        var out = historyError; historyError = null; return out; }
    public static GroupStatus detailsError() { return detailsError; }

    public static GroupSummary summary(UUID id) {
        // Linear search; null when the id is not listed, including for a null id.
        return groups.stream().filter(summary -> summary.id().equals(id)).findFirst().orElse(null);
    }

    public static String senderName(ChatMessage message) {
        // Matches by message id within the open room's window, giving an empty string when the
        // message is not there.
        return entries.stream().filter(entry -> entry.message().id().equals(message.id()))
                .map(GroupMessage::senderName).findFirst().orElse("");
    }

    public static long sequence() {
        // setEntries keeps entries sorted by sequence, so the last one is the newest; 0 for an
        // empty room.
        return entries.isEmpty() ? 0L : entries.get(entries.size() - 1).sequence();
    }

    public static UUID open(UUID group) {
        // close wipes the previous room's state first; the new history id is returned so the reply
        // can be matched in accept.
        close();
        open = group;
        history = UUID.randomUUID();
        return history;
    }

    public static UUID activate(UUID group) {
        // null when the group is already open, meaning no new history request and the current
        // state stays.
        return Objects.equals(open, group) ? null : open(group);
    }

    /**
     * Resets every per-room field; the directory, notices and tracked operations are kept.
     */
    public static void close() {
        infoGroup = null;
        deleteRequest = deleting = detailGroup = detailRequest = history = open = null;
        info = null;
        infoRevision = 0L;
        detailsError = historyError = null;
        removed = false;
        deletionFloor = 0L;
        deleteResult = null;
        setEntries(List.of());
    }

    public static void clear() {
        close();
        groups = List.of();
        invitations = List.of();
        noticeRequest = null;
        noticesError = null;
        noticesLoaded = false;
        operations.clear();
    }

    public static void track(UUID request) {
        // Caps tracking at 16: with 16 tracked, adding another removes the earliest inserted
        // first, and the new id starts with a null result until accept fills it.
        if (operations.size() >= 16) operations.remove(operations.keySet().iterator().next());
        operations.put(request, null);
    }

    public static void cancel(UUID request) { operations.remove(request); }

    public static GroupReply.Result consume(UUID request) {
        var result = operations.get(request);
        // null comes back both for an unknown id and a pending one; only a delivered result is
        // removed, so a pending request stays tracked.
        if (result != null) operations.remove(request);
        return result;
    }

    public static void requestDetails(UUID group, UUID request) {
        // infoRevision resets only when switching to another group, so the same group keeps its
        // revision floor.
        if (!Objects.equals(infoGroup, group)) infoRevision = 0L;
        infoGroup = group;
        detailGroup = group; detailRequest = request; info = null; detailsError = null;
    }

    public static void cancelDetails(UUID group) {
        // Ignored unless the group is the one details were requested for.
        if (Objects.equals(detailGroup, group)) {
            infoGroup = detailGroup = detailRequest = null;
            info = null; infoRevision = 0L; detailsError = null;
        }
    }

    public static void beginDeletion(UUID group, UUID message, UUID request) {
        // Ignored unless the group is open, so Deleted replies can be matched by group, message
        // and request together.
        if (!Objects.equals(open, group)) return;
        deleting = message; deleteRequest = request; deleteResult = null;
    }

    public static void cancelDeletion(UUID request) {
        if (Objects.equals(deleteRequest, request)) { deleteRequest = deleting = null; deleteResult = null; }
    }

    public static ChatDeletionResult consumeDeleteResult() {
        var result = deleteResult;
        // A non-null result also ends the pending deletion, so it is delivered once.
        if (result != null) { deleteRequest = deleting = null; deleteResult = null; }
        return result;
    }

    public static UUID deletionRequest() { return deleteRequest; }

    public static void accept(GroupReply reply) {
        // Dispatches by reply type; each branch returns, and only the Message and Result branches
        // notify a listener.
        if (reply instanceof GroupReply.Notices notices) {
            invitations = notices.invitations();
            noticesLoaded = true;
            noticeRequest = null;
            noticesError = null;
            return;
        }
        if (reply instanceof GroupReply.Directory directory) {
            // Taken before the list is replaced, so removed is set only when the open room was
            // listed and now is not; a room opened before it appears in the directory is not
            // flagged.
            boolean known = summary(open) != null;
            groups = List.copyOf(directory.groups());
            if (open != null && known && summary(open) == null) {
                removed = true;
                info = null;
                setEntries(List.of());
            }
            return;
        }
        if (reply instanceof GroupReply.History page) {
            // Drops pages for another room, for a request that is no longer pending, or with a
            // revision below the last successful deletion.
            if (!Objects.equals(open, page.group()) || !Objects.equals(history, page.request())
                    || page.revision() < deletionFloor) return;
            history = null;
            historyError = null;
            // Page info is applied unless a details request targets another group.
            if (detailGroup == null || Objects.equals(detailGroup, page.group())) updateInfo(page.revision(), page.info());
            // Entries received live with a sequence above the page's sequence are kept on top of
            // the page.
            setEntries(merge(page.messages(), page.sequence()));
            return;
        }
        if (reply instanceof GroupReply.Message incoming) {
            // The room's summary is replaced by the incoming one, re-sorted newest first with id
            // as tie-break, and the list trimmed to 32.
            var updated = new ArrayList<GroupSummary>(groups);
            updated.removeIf(summary -> summary.id().equals(incoming.summary().id()));
            updated.add(incoming.summary());
            updated.sort(Comparator.comparingLong(GroupSummary::lastTime).reversed()
                    .thenComparing(GroupSummary::id));
            groups = List.copyOf(updated.subList(0, Math.min(updated.size(), 32)));
            // Only the open, not-removed room takes the new entry, and only at or above the
            // deletion floor.
            if (Objects.equals(open, incoming.summary().id()) && !removed
                    && incoming.revision() >= deletionFloor) {
                // orElseThrow fails with NoSuchElementException if the incoming summary has no
                // last entry.
                var entry = incoming.summary().last().orElseThrow();
                var all = new ArrayList<>(entries);
                // Skips an entry already present by message id, for example one a history page
                // already contained.
                if (all.stream().noneMatch(existing -> existing.message().id().equals(entry.message().id()))) {
                    all.add(entry);
                    setEntries(all);
                }
            }
            // The listener is told about every message, whether or not its room is open.
            listener.accept(incoming);
            return;
        }
        if (reply instanceof GroupReply.Details details) {
            // Only the reply to the pending details request for that same group is applied.
            if (Objects.equals(detailRequest, details.request()) && Objects.equals(detailGroup, details.info().id())) {
                updateInfo(details.revision(), details.info());
                detailRequest = null;
                detailsError = null;
            }
            return;
        }
        if (reply instanceof GroupReply.Updated updated) {
            // Updates follow the details target when one is set, otherwise the open room, and are
            // skipped when that target is the open room and it is marked removed.
            UUID target = detailGroup == null ? open : detailGroup;
            if (Objects.equals(target, updated.info().id()) && !removed(updated.info().id()))
                updateInfo(updated.revision(), updated.info());
            return;
        }
        if (reply instanceof GroupReply.Deleted deleted) {
            // Applies only to the pending deletion of that message in the open room.
            if (!Objects.equals(open, deleted.group()) || !Objects.equals(deleting, deleted.message())
                    || !Objects.equals(deleteRequest, deleted.request())) return;
            deleteResult = deleted.status();
            if (deleted.status() == ChatDeletionResult.OK) {
                // The floor only rises: revision 7 after a floor of 9 leaves 9.
                deletionFloor = Math.max(deletionFloor, deleted.revision());
                // Highest sequence in the server snapshot, 0 when it is empty; local entries above
                // it survive the merge, and the deleted id is then filtered out in case a local
                // copy carried it.
                long last = deleted.messages().stream().mapToLong(GroupMessage::sequence).max().orElse(0L);
                var snapshot = merge(deleted.messages(), last).stream()
                        .filter(entry -> !entry.message().id().equals(deleted.message())).toList();
                setEntries(snapshot);
            }
            return;
        }
        if (reply instanceof GroupReply.Result result) {
            // A Result can close several pending slots at once, since each is compared with the
            // same request id.
            if (Objects.equals(noticeRequest, result.request())) {
                noticesError = result.status();
                noticeRequest = null;
            }
            if (Objects.equals(history, result.request()) && Objects.equals(open, result.group()))
                historyError = result.status();
            if (Objects.equals(detailRequest, result.request()) && Objects.equals(detailGroup, result.group()))
                detailsError = result.status();
            // containsKey is true for a pending null value, so only tracked ids get stored and
            // untracked results never grow the map.
            if (operations.containsKey(result.request())) operations.put(result.request(), result);
            // NOT_MEMBER marks the open room removed only when it answers that room's history
            // request.
            if (result.status() == GroupStatus.NOT_MEMBER
                    && Objects.equals(open, result.group()) && Objects.equals(history, result.request())) removed = true;
            resultListener.accept(result);
        }
    }

    private static void updateInfo(long revision, GroupInfo next) {
        // Switching group resets the floor; otherwise an equal or higher revision replaces info,
        // so with 5 held a 4 is ignored while another 5 is applied.
        if (!Objects.equals(infoGroup, next.id())) {
            infoGroup = next.id();
            infoRevision = 0L;
        }
        if (revision < infoRevision) return;
        info = next;
        infoRevision = revision;
    }

    /** Combines a server snapshot with locally known entries newer than {@code through}. */
    private static List<GroupMessage> merge(List<GroupMessage> snapshot, long through) {
        // Snapshot entries go in first, then newer local entries override them by message id;
        // insertion order does not matter since setEntries re-sorts.
        var byId = new LinkedHashMap<UUID, GroupMessage>();
        snapshot.forEach(message -> byId.put(message.message().id(), message));
        entries.stream().filter(message -> message.sequence() > through)
                .forEach(message -> byId.put(message.message().id(), message));
        return List.copyOf(byId.values());
    }

    private static void setEntries(List<GroupMessage> value) {
        // Sorted by sequence and kept to the room's window, the newest 100 sequences, as the server
        // keeps it. With the newest at 130, sequences 31 to 130 stay, also when some are hidden.
        var sorted = value.stream().sorted(Comparator.comparingLong(GroupMessage::sequence)).toList();
        long newest = sorted.isEmpty() ? 0L : sorted.get(sorted.size() - 1).sequence();
        entries = sorted.stream().filter(entry -> entry.sequence() > newest - 100).toList();
        messages = entries.stream().map(GroupMessage::message).toList();
    }
}
