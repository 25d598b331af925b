/*
 * Holds client-side chat state in static fields, filled by the packet handlers registered in
 * ChatNetworking and read by screens. Message packets are applied only when their peer is the open
 * conversation, and a deletion answer only when its request id is the pending one. Answers are
 * handed out once through the consume methods, which clear them after reading. clear resets
 * everything, including the open conversation.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatMessage;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Client copy of the friends, friend requests and the open direct conversation. Each list keeps
 * its instance until its content changes, because screens compare the instances.
 */
public final class ChatClientCache {
    private ChatClientCache() {
    }

    public record DeleteReceipt(UUID request, ChatDeletionResult result) {
    }

    private static List<ConversationSummary> conversations = List.of();
    private static List<FriendRequest> requests = List.of();
    private static List<ChatMessage> messages = List.of();
    /**
     * The peer whose messages are kept; while it is null, every message or deletion packet fails
     * the peer check and changes nothing.
     */
    private static UUID open;
    /**
     * Request id of the single deletion still awaiting its answer, or null when none is pending.
     */
    private static UUID deleteRequest;
    private static DeleteReceipt deleteResult;
    private static FriendResultPacket.Status friendResult;

    public static List<ConversationSummary> getConversations() {
        return conversations;
    }

    public static List<FriendRequest> getRequests() {
        return requests;
    }

    /** Selects the conversation with peer; its messages arrive with the history reply. */
    public static void openConversation(UUID peer) {
        // Closing first drops the previous peer's messages and any pending deletion, so nothing
        // from that conversation carries over into the new one.
        closeConversation();
        open = peer;
    }

    public static void closeConversation() {
        open = deleteRequest = null;
        deleteResult = null;
        messages = List.of();
    }

    public static List<ChatMessage> getMessages() {
        return messages;
    }

    /** Only the newest pending deletion is answered; an older request id is forgotten. */
    public static void beginDeletion(UUID peer, UUID message, UUID request) {
        // The peer and message are not stored; the answer's own peer and message ids decide what
        // is removed from the list.
        deleteRequest = request;
        deleteResult = null;
    }

    public static void cancelDeletion(UUID request) {
        // Only the pending request can be cancelled; an answer that arrives for it later fails the
        // match in accept and is ignored.
        if (request.equals(deleteRequest)) deleteRequest = null;
    }

    public static DeleteReceipt consumeDeleteResult() {
        DeleteReceipt out = deleteResult;
        deleteResult = null;
        return out;
    }

    /** The answer to the last friend request sent, handed out once. */
    public static FriendResultPacket.Status consumeFriendResult() {
        FriendResultPacket.Status out = friendResult;
        friendResult = null;
        return out;
    }

    public static void clear() {
        closeConversation();
        conversations = List.of();
        requests = List.of();
        friendResult = null;
    }

    static void accept(ConversationsPacket packet) {
        if (!packet.conversations().equals(conversations)) conversations = List.copyOf(packet.conversations());
        if (!packet.requests().equals(requests)) requests = List.copyOf(packet.requests());
    }

    static void accept(MessagesPacket packet) {
        if (packet.peer().equals(open) && !packet.messages().equals(messages)) messages = List.copyOf(packet.messages());
    }

    static void accept(DirectMessagePacket packet) {
        // A message whose id is already listed is skipped, so receiving the same message twice
        // doesn't duplicate it; a new message is always appended at the end.
        if (packet.peer().equals(open) && messages.stream().noneMatch(m -> m.id().equals(packet.message().id())))
            messages = Stream.concat(messages.stream(), Stream.of(packet.message())).toList();
    }

    static void accept(DeleteResultPacket packet) {
        // Answers to a request that is no longer pending, whether cancelled or superseded by a
        // newer one, are discarded.
        if (!packet.request().equals(deleteRequest)) return;
        deleteRequest = null;
        deleteResult = new DeleteReceipt(packet.request(), packet.result());
        // A receipt is stored for every outcome, but the message leaves the list only on OK and
        // only when its peer is still the open conversation.
        if (packet.result() == ChatDeletionResult.OK && packet.peer().equals(open))
            messages = messages.stream().filter(m -> !m.id().equals(packet.message())).toList();
    }

    static void accept(FriendResultPacket packet) {
        // A null status is refused here, so a null from consumeFriendResult means no answer
        // arrived since the last read or clear.
        friendResult = Objects.requireNonNull(packet.status());
    }
}
