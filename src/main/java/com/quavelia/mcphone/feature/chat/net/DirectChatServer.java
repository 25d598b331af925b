/*
 * Handles the direct-chat and friend packets by reading and changing the FriendData and
 * DirectChatData saves. Each handler checks the sender with ready or allowed before changing
 * anything, and it marks a save dirty after changing it. sendConversations is the shared refresh
 * step that rebuilds a player's friend summaries and request list; it runs after sends, read
 * marks, friend requests and answers. ready also records the player's current name, which name and
 * findByName later use for players who are offline.
 */
package com.quavelia.mcphone.feature.chat.net;

import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.ChatQuote;
import com.quavelia.mcphone.feature.chat.DirectChatData;
import com.quavelia.mcphone.feature.chat.FriendData;
import com.quavelia.mcphone.feature.chat.FriendGuard;
import com.quavelia.mcphone.feature.chat.TextBody;
import com.quavelia.mcphone.util.TextSanitizer;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Friends and direct chat on the server thread. A request from a player who is not the live
 * connection for their UUID, carries no phone, or meets a locked save is refused; those that
 * have an answer get it with the refusal, the others get nothing.
 */
final class DirectChatServer {
    /**
     * Both limits equal the list caps that ConversationsPacket reads with.
     */
    private static final int MAX_FRIENDS = 128, MAX_REQUESTS = 32;

    private DirectChatServer() {
    }

    static void conversations(RequestConversationsPacket packet, ServerPlayer player) {
        if (ready(player)) sendConversations(player);
    }

    /**
     * Only a friend's history is sent; for any other peer the request is dropped without an
     * answer.
     */
    static void messages(RequestMessagesPacket packet, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (ready(player) && FriendData.get(server).areFriends(player.getUUID(), packet.peer()))
            MCphoneNetwork.sendToPlayer(player, new MessagesPacket(packet.peer(),
                    DirectChatData.get(server).visible(player.getUUID(), packet.peer())));
    }

    /**
     * Text is cut to 256 and sanitized; blank text is dropped. A reply quotes a stored message of
     * this conversation, and its id is made from the sender and the ticket, so a reply sent twice
     * with one ticket is kept once.
     */
    static void send(SendChatMessagePacket packet, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        UUID me = player.getUUID(), peer = packet.target();
        FriendData friends = FriendData.get(server);
        DirectChatData chats = DirectChatData.get(server);
        String text = TextSanitizer.sanitize(packet.text(), 256);
        if (!ready(player) || !friends.areFriends(me, peer) || text.isBlank()) return;
        UUID id = UUID.randomUUID();
        Optional<ChatQuote> quote = Optional.empty();
        if (packet.reply().isPresent()) {
            // The id is UUID.nameUUIDFromBytes over the UTF-8 bytes of the sender's UUID, a slash
            // and the ticket, so it depends only on those two values. A reply must carry a ticket,
            // because orElseThrow throws when the ticket is absent.
            id = UUID.nameUUIDFromBytes((me + "/" + packet.ticket().orElseThrow()).getBytes(StandardCharsets.UTF_8));
            Optional<ChatMessage> quoted = chats.find(me, peer, packet.reply().get());
            // The reply is dropped without an answer when a message with this id is already stored
            // or when the quoted message is not found in this conversation.
            if (chats.find(me, peer, id).isPresent() || quoted.isEmpty()) return;
            quote = Optional.of(ChatQuote.of(quoted.get(), name(server, friends, quoted.get().sender())));
        }
        ChatMessage message = new ChatMessage(id, me, chats.nextTime(me, peer, System.currentTimeMillis()),
                new TextBody(text), quote);
        chats.append(me, peer, message);
        chats.setDirty();
        // Each party gets the message: the sender sees it filed under the peer, and the peer sees
        // it filed under the sender. Each party who is online also gets a refreshed list, so the
        // last message and unread counts stay current, while offline players get nothing at this
        // point.
        for (UUID[] pair : new UUID[][] {{me, peer}, {peer, me}}) {
            ServerPlayer online = server.getPlayerList().getPlayer(pair[0]);
            if (online == null) continue;
            MCphoneNetwork.sendToPlayer(online, new DirectMessagePacket(pair[1], message));
            sendConversations(online);
        }
    }

    static void markRead(MarkReadPacket packet, ServerPlayer player) {
        DirectChatData chats = DirectChatData.get(player.level().getServer());
        if (!ready(player)) return;
        // The save is marked only when markRead reports a change, but the list is resent either
        // way.
        if (chats.markRead(player.getUUID(), packet.peer())) chats.setDirty();
        sendConversations(player);
    }

    static void delete(DeleteChatMessagePacket packet, ServerPlayer player) {
        DirectChatData chats = DirectChatData.get(player.level().getServer());
        // The checks run in order: a player who fails allowed gets FORBIDDEN, one who is allowed
        // but meets a locked save gets STORAGE_ERROR, and otherwise hide decides between OK and
        // NOT_FOUND. Every outcome is answered.
        ChatDeletionResult result = !allowed(player) ? ChatDeletionResult.FORBIDDEN
                : !ready(player) ? ChatDeletionResult.STORAGE_ERROR
                : chats.hide(player.getUUID(), packet.peer(), packet.message()) ? ChatDeletionResult.OK
                : ChatDeletionResult.NOT_FOUND;
        if (result == ChatDeletionResult.OK) chats.setDirty();
        MCphoneNetwork.sendToPlayer(player, new DeleteResultPacket(packet.request(), packet.peer(), packet.message(), result));
    }

    /** The other player is found online by name, or among the players the chat has seen. */
    static void friendRequest(FriendRequestPacket packet, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        FriendData friends = FriendData.get(server);
        UUID me = player.getUUID();
        FriendResultPacket.Status status;
        // The statuses are tried in this order, so naming yourself while already at the friend
        // limit gives SELF rather than LIMIT.
        if (!allowed(player)) status = FriendResultPacket.Status.NO_PHONE;
        else if (!ready(player)) status = FriendResultPacket.Status.UNAVAILABLE;
        else {
            ServerPlayer online = server.getPlayerList().getPlayerByName(packet.name());
            // An exact match on an online name wins; otherwise findByName searches the names that
            // ready has remembered, so an offline player is found only if they once passed ready.
            UUID target = online != null ? online.getUUID() : friends.findByName(packet.name());
            if (target == null) status = FriendResultPacket.Status.NOT_FOUND;
            else if (target.equals(me)) status = FriendResultPacket.Status.SELF;
            else if (friends.areFriends(me, target)) status = FriendResultPacket.Status.ALREADY_FRIENDS;
            else if (friends.friends(me).size() >= MAX_FRIENDS || friends.friends(target).size() >= MAX_FRIENDS
                    || friends.requests(target).size() >= MAX_REQUESTS) status = FriendResultPacket.Status.LIMIT;
            else {
                status = FriendResultPacket.Status.SENT;
                // SENT is reported even when the request already existed. The save is marked only
                // when addRequest changed it, and the target's list is pushed only when the target
                // is online and ready.
                if (friends.addRequest(me, target)) friends.setDirty();
                if (online != null && ready(online)) sendConversations(online);
            }
        }
        MCphoneNetwork.sendToPlayer(player, new FriendResultPacket(status));
    }

    static void respond(FriendResponsePacket packet, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        FriendData friends = FriendData.get(server);
        UUID me = player.getUUID(), requester = packet.requester();
        if (!ready(player)) return;
        // A decline needs only a pending request, while an accept also needs both players to be
        // under MAX_FRIENDS. When neither holds, nothing changes, but the caller still gets a
        // fresh list.
        if (friends.requests(me).contains(requester) && (!packet.accept()
                || friends.friends(me).size() < MAX_FRIENDS && friends.friends(requester).size() < MAX_FRIENDS)) {
            if (packet.accept()) friends.befriend(me, requester);
            else friends.removeRequest(requester, me);
            friends.setDirty();
            ServerPlayer other = server.getPlayerList().getPlayer(requester);
            if (other != null && ready(other)) sendConversations(other);
        }
        sendConversations(player);
    }

    private static boolean allowed(ServerPlayer player) {
        // The player object must still be the one that PlayerList holds for its UUID, so a handler
        // running for an older connection of a player who has reconnected is refused.
        return !player.hasDisconnected() && player.level().getServer().getPlayerList().getPlayer(player.getUUID()) == player
                && FriendGuard.carriesPhone(player);
    }

    /** Allowed and both saves readable; the player's current name is remembered on the way. */
    private static boolean ready(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        FriendData friends = FriendData.get(server);
        if (!allowed(player) || !friends.isAvailable() || !DirectChatData.get(server).isAvailable()) return false;
        // This runs on every check, so a renamed player's remembered name is updated the next time
        // they act, and the save is marked only when the name actually changed.
        if (friends.remember(player.getUUID(), player.getName().getString())) friends.setDirty();
        return true;
    }

    private static void sendConversations(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        FriendData friends = FriendData.get(server);
        DirectChatData chats = DirectChatData.get(server);
        UUID me = player.getUUID();
        List<ConversationSummary> list = friends.friends(me).stream().map(id -> {
            List<ChatMessage> seen = chats.visible(me, id);
            return new ConversationSummary(id, name(server, friends, id), server.getPlayerList().getPlayer(id) != null,
                    seen.isEmpty() ? Optional.empty() : Optional.of(seen.get(seen.size() - 1)), chats.unread(me, id));
        }).sorted(Comparator.comparingLong((ConversationSummary s) -> s.last().map(ChatMessage::time).orElse(0L))
                .reversed()).toList();
        MCphoneNetwork.sendToPlayer(player, new ConversationsPacket(list, friends.requests(me).stream()
                .map(id -> new FriendRequest(id, name(server, friends, id))).toList()));
    }

    /** Online name, else the remembered one, else the first 8 characters of the UUID. */
    private static String name(MinecraftServer server, FriendData friends, UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        String name = TextSanitizer.sanitize(online == null ? friends.getName(id) : online.getName().getString(), 64);
        // For example, a player with no usable name whose UUID starts with 3f2a9c1e shows as
        // 3f2a9c1e.
        return name.isBlank() ? id.toString().substring(0, 8) : name;
    }
}
