/*
 * Gives the chat screen one interface for a conversation, whether it is with a single player
 * (Direct) or with a group (Room). Direct works through ChatClientCache and sends packets with
 * MCphoneNetwork. Room works through GroupClientCache and sends GroupCommand values over
 * GroupTransport, and most of those commands carry a UUID ticket or request id. Callers are
 * expected to open a channel before they read its messages, title, errors or receipts, and to
 * close it afterwards. Deletion is split into delete and receipt: receipt is polled later and
 * hands over a result at most once.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.group.GroupInfo;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;
import com.quavelia.mcphone.feature.chat.net.ConversationSummary;
import com.quavelia.mcphone.feature.chat.net.DeleteChatMessagePacket;
import com.quavelia.mcphone.feature.chat.net.MarkReadPacket;
import com.quavelia.mcphone.feature.chat.net.RequestConversationsPacket;
import com.quavelia.mcphone.feature.chat.net.RequestMessagesPacket;
import com.quavelia.mcphone.feature.chat.net.SendChatMessagePacket;

import java.util.List;
import java.util.UUID;

/** One open chat conversation, either with a single player or with a group. */
interface ChatConversationChannel {
    UUID target();
    boolean group();
    void open();
    /**
     * Returns false by default. Room overrides it and returns true only when the group cache hands
     * out a new ticket, in which case it also requests history.
     */
    default boolean activate() { return false; }
    void close();
    List<ChatMessage> messages();
    String title();
    default String titleSuffix() { return ""; }
    /**
     * A null result means there is no error to show. Room returns the translation key of a pending
     * history error and consumes that error.
     */
    default String consumeError() { return null; }
    String senderName(ChatMessage message);
    void send(String text);
    void refresh();
    void read();
    void delete(UUID message, UUID request);
    void cancelDelete(UUID request);
    /**
     * Returns null while no deletion result is waiting. Both implementations consume the cached
     * result, so each result is delivered once.
     */
    Receipt receipt();

    record Receipt(UUID request, ChatDeletionResult result) {}

    static ChatConversationChannel direct(UUID peer) { return new Direct(peer); }
    static ChatConversationChannel room(UUID group) { return new Room(group); }

    record Direct(UUID target) implements ChatConversationChannel {
        @Override public boolean group() { return false; }

        /**
         * The cache marks the conversation as open before the server is asked for its messages.
         */
        @Override public void open() {
            ChatClientCache.openConversation(target);
            MCphoneNetwork.sendToServer(new RequestMessagesPacket(target));
        }

        @Override public void close() { ChatClientCache.closeConversation(); }
        @Override public List<ChatMessage> messages() { return ChatClientCache.getMessages(); }

        /**
         * Uses the name from the cached conversation list. If the peer is not in that list, it
         * falls back to the first 8 characters of the UUID text, e.g. "123e4567-e89b-..." becomes
         * "123e4567".
         */
        @Override public String title() {
            return ChatClientCache.getConversations().stream()
                    .filter(c -> c.id().equals(target)).map(ConversationSummary::name)
                    .findFirst().orElse(target.toString().substring(0, 8));
        }

        /**
         * Returns an empty string, so direct messages get no per-sender label.
         */
        @Override public String senderName(ChatMessage message) { return ""; }
        @Override public void send(String text) {
            MCphoneNetwork.sendToServer(new SendChatMessagePacket(target, text));
        }

        /**
         * Re-requests the whole conversation list, not this conversation's messages.
         */
        @Override public void refresh() {
            MCphoneNetwork.sendToServer(new RequestConversationsPacket());
        }

        @Override public void read() { MCphoneNetwork.sendToServer(new MarkReadPacket(target)); }
        /**
         * The pending deletion is recorded in the cache under the same request id that the packet
         * carries, before the packet is sent.
         */
        @Override public void delete(UUID message, UUID request) {
            ChatClientCache.beginDeletion(target, message, request);
            MCphoneNetwork.sendToServer(new DeleteChatMessagePacket(target, message, request));
        }

        @Override public void cancelDelete(UUID request) { ChatClientCache.cancelDeletion(request); }
        /**
         * Copies the cache's DeleteReceipt into this interface's Receipt, or returns null when
         * nothing is pending.
         */
        @Override public Receipt receipt() {
            ChatClientCache.DeleteReceipt r = ChatClientCache.consumeDeleteResult();
            return r == null ? null : new Receipt(r.request(), r.result());
        }
    }

    record Room(UUID target) implements ChatConversationChannel {
        @Override public boolean group() { return true; }

        /**
         * The History command reuses the ticket returned by the cache, which links the reply to
         * this open.
         */
        @Override public void open() {
            UUID ticket = GroupClientCache.open(target);
            GroupTransport.send(new GroupCommand.History(ticket, target));
        }

        @Override public boolean activate() {
            UUID ticket = GroupClientCache.activate(target);
            if (ticket == null) return false;
            GroupTransport.send(new GroupCommand.History(ticket, target));
            return true;
        }

        @Override public void close() { GroupClientCache.close(); }
        @Override public List<ChatMessage> messages() { return GroupClientCache.messages(); }

        @Override public String title() {
            GroupSummary s = GroupClientCache.summary(target);
            GroupInfo info = GroupClientCache.info();
            // Prefer the directory summary, then the loaded group info, then a short id.
            return s != null ? s.name() : info != null ? info.name() : target.toString().substring(0, 8);
        }

        /**
         * Uses the same fallback order as title(). For example, a summary with memberCount 5 gives
         * " (5)". The suffix is empty when neither a summary nor group info is loaded.
         */
        @Override public String titleSuffix() {
            GroupSummary s = GroupClientCache.summary(target);
            GroupInfo info = GroupClientCache.info();
            return s != null ? " (" + s.memberCount() + ")"
                    : info != null ? " (" + info.members().size() + ")" : "";
        }

        @Override public String senderName(ChatMessage message) {
            return GroupClientCache.senderName(message);
        }

        @Override public void send(String text) {
            // Each message is sent with a fresh random command id.
            GroupTransport.send(new GroupCommand.SendText(UUID.randomUUID(), target, text));
        }

        @Override public void refresh() {
            // Refresh the group directory, then resend a pending history request.
            GroupTransport.directory();
            // Resends History with the existing pending request id rather than a new one. It is
            // skipped when nothing is pending or when the cache reports the group as removed.
            UUID request = GroupClientCache.pendingHistory();
            if (request != null && !GroupClientCache.removed()) {
                GroupTransport.send(new GroupCommand.History(request, target));
            }
        }

        @Override public String consumeError() {
            GroupStatus error = GroupClientCache.consumeHistoryError();
            return error == null ? null : error.key();
        }

        @Override public void read() {
            // Sends nothing until a sequence above 0 is known. Otherwise the current sequence is
            // sent as the read position.
            if (GroupClientCache.sequence() > 0L) {
                GroupTransport.send(new GroupCommand.MarkRead(
                        UUID.randomUUID(), target, GroupClientCache.sequence()));
            }
        }

        @Override public void delete(UUID message, UUID request) {
            GroupClientCache.beginDeletion(target, message, request);
            GroupTransport.send(new GroupCommand.Delete(request, target, message));
        }

        @Override public void cancelDelete(UUID request) {
            GroupClientCache.cancelDeletion(request);
        }

        @Override public Receipt receipt() {
            // Reads the request id before consuming the result. The receipt is null when there is
            // no result, even if a request id exists.
            UUID request = GroupClientCache.deletionRequest();
            ChatDeletionResult result = GroupClientCache.consumeDeleteResult();
            return result == null ? null : new Receipt(request, result);
        }
    }
}
