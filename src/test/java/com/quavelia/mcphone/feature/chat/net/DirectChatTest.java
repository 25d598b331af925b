/*
 * Tests direct chat between friends on a hosted world: friend requests, messages and quoted
 * replies, read marks, deletions that hide a message for one side only, refusals and reloading the
 * world. Dev is the client player and sends through MCphoneNetwork with the send helper, which
 * runs the host until idle so that replies reach ChatClientCache before the asserts. Bob and Carol
 * act through host.sendAsPlayer. The server's FriendData and DirectChatData are read to check what
 * each side stores.
 */
package com.quavelia.mcphone.feature.chat.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.ChatQuote;
import com.quavelia.mcphone.feature.chat.DirectChatData;
import com.quavelia.mcphone.feature.chat.FriendData;
import com.quavelia.mcphone.feature.chat.TextBody;
import com.quavelia.mcphone.platform.CuriosInventories;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client is Dev; Bob and Carol are connected without a client and their payloads go through the host. */
class DirectChatTest {
    @TempDir
    Path dir;
    Main host;
    ServerPlayer dev, bob;

    @BeforeEach
    void start() {
        host = new Main(dir);
        // The give command hands Dev a phone, and its output is discarded.
        host.command("give mcphone:phone", new PrintStream(OutputStream.nullOutputStream()));
        dev = host.player("Dev");
        // Bob gets a phone in slot 0, so his requests are accepted.
        bob = withPhone("Bob");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private ServerPlayer withPhone(String name) {
        ServerPlayer player = host.connectWithoutClient(name);
        player.getInventory().items.set(0, new ItemStack(MCphone.PHONE.get()));
        return player;
    }

    private void send(CustomPacketPayload payload) {
        MCphoneNetwork.sendToServer(payload);
        host.runUntilIdle();
    }

    private void befriend() {
        // Dev asks by the lowercase name "bob" and the request still finds Bob, who then accepts
        // through his own packet.
        send(new FriendRequestPacket("bob"));
        host.sendAsPlayer(bob, new FriendResponsePacket(dev.getUUID(), true));
    }

    private List<ChatMessage> bobSees() {
        // Reads Bob's view of his chat with Dev from the server's data, which keeps each side's
        // deletions apart.
        return DirectChatData.get(host.server()).visible(bob.getUUID(), dev.getUUID());
    }

    @Test
    void aRequestAcceptedMakesFriendsAndADeclinedOneGoesAway() {
        send(new FriendRequestPacket("bob"));
        assertEquals(FriendResultPacket.Status.SENT, ChatClientCache.consumeFriendResult());
        // consumeFriendResult hands each result out once, so the second call is null.
        assertNull(ChatClientCache.consumeFriendResult());
        // The pending request is stored under Bob, with Dev as its sender.
        assertEquals(List.of(dev.getUUID()), FriendData.get(host.server()).requests(bob.getUUID()));

        host.sendAsPlayer(bob, new FriendResponsePacket(dev.getUUID(), true));
        List<ConversationSummary> friends = ChatClientCache.getConversations();
        // Accepting pushes a conversation with Bob: online, no last message, nothing unread.
        assertEquals(List.of(new ConversationSummary(bob.getUUID(), "Bob", true, Optional.empty(), 0)), friends);
        send(new RequestConversationsPacket());
        // Asking again with nothing changed leaves the very same list instance in the cache.
        assertSame(friends, ChatClientCache.getConversations());

        ServerPlayer carol = withPhone("Carol");
        host.sendAsPlayer(carol, new FriendRequestPacket("Dev"));
        assertEquals(List.of(new FriendRequest(carol.getUUID(), "Carol")), ChatClientCache.getRequests());
        // Dev declines Carol: the request disappears and no conversation is added.
        send(new FriendResponsePacket(carol.getUUID(), false));
        assertEquals(List.of(), ChatClientCache.getRequests());
        assertEquals(1, ChatClientCache.getConversations().size());
        assertTrue(FriendData.get(host.server()).areFriends(bob.getUUID(), dev.getUUID()));
    }

    @Test
    void friendRequestsToNobodyToSelfToFriendsOrWithoutAPhoneAreRefused() {
        send(new FriendRequestPacket("nobody"));
        assertEquals(FriendResultPacket.Status.NOT_FOUND, ChatClientCache.consumeFriendResult());
        send(new FriendRequestPacket("Dev"));
        assertEquals(FriendResultPacket.Status.SELF, ChatClientCache.consumeFriendResult());
        befriend();
        send(new FriendRequestPacket("Bob"));
        assertEquals(FriendResultPacket.Status.ALREADY_FRIENDS, ChatClientCache.consumeFriendResult());
        // The given phone sits in the selected hotbar slot, so clearing that slot leaves Dev
        // without one.
        dev.getInventory().items.set(dev.getInventory().selected, ItemStack.EMPTY);
        host.connectWithoutClient("Carol");
        send(new FriendRequestPacket("Carol"));
        assertEquals(FriendResultPacket.Status.NO_PHONE, ChatClientCache.consumeFriendResult());
        CuriosInventories.set(dev, "belt", 0, new ItemStack(MCphone.PHONE.get()));
        send(new FriendRequestPacket("Carol"));
        assertEquals(FriendResultPacket.Status.SENT, ChatClientCache.consumeFriendResult(), "a phone worn in a curio slot counts");
    }

    @Test
    void friendsChatReplyOnceReadAndDeleteForThemselves() {
        befriend();
        // Opening the conversation first lets the message list fill from RequestMessages and from
        // Bob's push.
        ChatClientCache.openConversation(bob.getUUID());
        send(new RequestMessagesPacket(bob.getUUID()));
        host.sendAsPlayer(bob, new SendChatMessagePacket(dev.getUUID(), "hi"));
        ChatMessage hi = ChatClientCache.getMessages().get(0);
        assertEquals(new TextBody("hi"), hi.body());
        assertEquals(1, ChatClientCache.getConversations().get(0).unread());

        // The same reply packet is sent twice, but only one copy is stored, so the list has 2
        // messages.
        SendChatMessagePacket reply = new SendChatMessagePacket(bob.getUUID(), "hello", Optional.of(hi.id()));
        send(reply);
        send(reply);
        assertEquals(2, ChatClientCache.getMessages().size());
        // The quote keeps the original message's id, sender, sender name and text.
        assertEquals(Optional.of(new ChatQuote(hi.id(), bob.getUUID(), "Bob", "hi", false)),
                ChatClientCache.getMessages().get(1).quote());
        // Until something is deleted, both sides see the same list.
        assertEquals(ChatClientCache.getMessages(), bobSees());

        send(new MarkReadPacket(bob.getUUID()));
        assertEquals(0, ChatClientCache.getConversations().get(0).unread());

        UUID request = UUID.randomUUID();
        ChatClientCache.beginDeletion(bob.getUUID(), hi.id(), request);
        send(new DeleteChatMessagePacket(bob.getUUID(), hi.id(), request));
        // The receipt names the request id given to beginDeletion and can be consumed only once.
        assertEquals(new ChatClientCache.DeleteReceipt(request, ChatDeletionResult.OK), ChatClientCache.consumeDeleteResult());
        assertNull(ChatClientCache.consumeDeleteResult());
        assertEquals(1, ChatClientCache.getMessages().size());
        // Dev no longer sees hi, but Bob still has both messages.
        assertEquals(2, bobSees().size());

        ChatClientCache.beginDeletion(bob.getUUID(), hi.id(), request);
        send(new DeleteChatMessagePacket(bob.getUUID(), hi.id(), request));
        // Deleting the already hidden message again reports NOT_FOUND.
        assertEquals(ChatDeletionResult.NOT_FOUND, ChatClientCache.consumeDeleteResult().result());

        host.login("Bob");
        // After the client logs in as Bob, its conversation and message lists are empty.
        assertEquals(List.of(), ChatClientCache.getConversations());
        assertEquals(List.of(), ChatClientCache.getMessages());
    }

    @Test
    void messagesAreRefusedBetweenStrangersWithoutAPhoneTooLongOrReplyingToNothing() {
        // Sent before the friendship exists, this message is refused.
        host.sendAsPlayer(bob, new SendChatMessagePacket(dev.getUUID(), "stranger"));
        befriend();
        // A 257-character message throws when sent.
        assertThrows(RuntimeException.class, () -> host.sendAsPlayer(bob, new SendChatMessagePacket(dev.getUUID(), "x".repeat(257))));
        // A reply to an unknown message id is refused.
        host.sendAsPlayer(bob, new SendChatMessagePacket(dev.getUUID(), "re", Optional.of(UUID.randomUUID())));
        bob.getInventory().items.set(0, ItemStack.EMPTY);
        host.sendAsPlayer(bob, new SendChatMessagePacket(dev.getUUID(), "no phone"));
        // None of the four refused messages was stored.
        assertEquals(List.of(), bobSees());
    }

    @Test
    void friendsMessagesAndDeletionsComeBackWithTheWorld() {
        befriend();
        host.sendAsPlayer(bob, new SendChatMessagePacket(dev.getUUID(), "hi"));
        host.sendAsPlayer(bob, new SendChatMessagePacket(dev.getUUID(), "bye"));
        UUID hi = bobSees().get(0).id();
        // Bob hides hi for himself before the world stops.
        host.sendAsPlayer(bob, new DeleteChatMessagePacket(dev.getUUID(), hi, UUID.randomUUID()));
        host.stop();

        host = new Main(dir);
        host.command("give mcphone:phone", new PrintStream(OutputStream.nullOutputStream()));
        ChatClientCache.openConversation(bob.getUUID());
        send(new RequestMessagesPacket(bob.getUUID()));
        // Dev still sees both messages, since only Bob deleted one.
        assertEquals(List.of("hi", "bye"), ChatClientCache.getMessages().stream()
                .map(m -> ((TextBody) m.body()).text()).toList());
        send(new RequestConversationsPacket());
        ConversationSummary summary = ChatClientCache.getConversations().get(0);
        // Bob is offline after the reload, and both messages are still unread for Dev.
        assertEquals(List.of("Bob", false, 2), List.of(summary.name(), summary.online(), summary.unread()));
        // Bob's deletion survived the reload: he sees only one message.
        assertEquals(1, DirectChatData.get(host.server()).visible(bob.getUUID(), dev.getUUID()).size());
    }
}
