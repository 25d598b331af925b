/*
 * Runs group chat end to end between the client player Dev and the server, with Alice and Bob
 * connected without a client. The run helper tracks a command's request id in GroupClientCache,
 * sends the command through GroupTransport, drives the server until idle and then takes the Result
 * for that id. The as helper posts a GroupRequestPacket on behalf of another player and reads
 * nothing back. Each test starts a fresh world in which all three players hold a phone and are
 * friends, then checks both the client cache and the server's GroupBook.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import static org.junit.jupiter.api.Assertions.*;

import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatImageStore;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.FriendData;
import com.quavelia.mcphone.feature.chat.ImageBody;
import com.quavelia.mcphone.feature.chat.TextBody;
import com.quavelia.mcphone.feature.chat.client.ChatImageSender;
import com.quavelia.mcphone.feature.chat.client.GroupTransport;
import com.quavelia.mcphone.feature.chat.group.GroupBook;
import com.quavelia.mcphone.feature.chat.group.GroupData;
import com.quavelia.mcphone.feature.chat.group.GroupMember;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Group requests through GroupRequestPacket/GroupResponsePacket between the stand-in client (Dev) and server. */
class GroupServerTest {
    @TempDir Path dir;
    Main main;
    ServerPlayer dev, alice, bob;
    /**
     * Every message pushed to the client, in arrival order; tests read the last one to see who
     * sent it or which upload it answers.
     */
    final List<GroupReply.Message> pushed = new ArrayList<>();

    @BeforeEach
    void start() {
        main = new Main(dir);
        dev = main.player("Dev");
        alice = main.connectWithoutClient("Alice");
        bob = main.connectWithoutClient("Bob");
        FriendData friends = FriendData.get(main.server());
        // A phone in slot 0 lets each player use group commands; refusalsCarryTheirStatus empties
        // Dev's slot to get NO_PHONE.
        for (ServerPlayer p : List.of(dev, alice, bob)) p.getInventory().items.set(0, new ItemStack(MCphone.PHONE.get()));
        friends.befriend(dev.getUUID(), alice.getUUID());
        friends.befriend(dev.getUUID(), bob.getUUID());
        friends.befriend(alice.getUUID(), bob.getUUID());
        GroupClientCache.setMessageListener(m -> { pushed.add(m); ChatImageSender.onGroupMessage(m); });
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    @Test
    void createdGroupInvitesFriendsWhoAcceptOrDecline() {
        UUID g = create("Trip", alice, bob);
        // Right after create only the creator is a member; the invited friends stay pending until
        // they answer.
        assertEquals(List.of(new GroupMember(dev.getUUID(), "Dev")), book().room(g, dev.getUUID()).members());
        run(new GroupCommand.SendText(id(), g, "before"));
        // From here the client is Alice, so run speaks for her, and Dev's later message has to go
        // through as.
        main.login("Alice");
        UUID notices = id();
        GroupClientCache.requestNotices(notices);
        run(new GroupCommand.Notices(notices));
        var notice = GroupClientCache.invitations().get(0);
        assertEquals(List.of("Trip", "Dev"), List.of(notice.name(), notice.inviter().name()));
        assertEquals(GroupStatus.OK, run(new GroupCommand.RespondInvitation(id(), g, notice.id(), true)).status());
        // Accepting removes the invitation from the client list, and the summary counts Alice as a
        // second member.
        assertTrue(GroupClientCache.invitations().isEmpty());
        assertEquals(2, GroupClientCache.summary(g).memberCount());
        as(bob, new GroupCommand.RespondInvitation(id(), g, invitation(bob, g), false));
        // Bob declined, so no one is pending any more.
        assertEquals(List.of(), book().pendingRecipients(g));
        as(dev, new GroupCommand.SendText(id(), g, "after"));
        run(new GroupCommand.History(GroupClientCache.open(g), g));
        // Alice's history holds only the message sent after she joined; "before" stays hidden from
        // her.
        assertEquals(List.of("after"), texts(GroupClientCache.messages()));
    }

    @Test
    void directoryIsSortedByLastMessageOnBothSides() throws InterruptedException {
        UUID a = create("A", alice), b = create("B", alice);
        accept(alice, a);
        accept(alice, b);
        as(alice, new GroupCommand.SendText(id(), a, "in a"));
        // Waiting three milliseconds makes the last-message times differ, so the order by last
        // message is fixed.
        Thread.sleep(3);
        as(alice, new GroupCommand.SendText(id(), b, "in b"));
        // Clearing the cache makes the room list come only from the ListRooms reply.
        GroupClientCache.clear();
        run(new GroupCommand.ListRooms(id()));
        assertEquals(List.of(b, a), GroupClientCache.groups().stream().map(GroupSummary::id).toList());
        GroupSummary s = GroupClientCache.groups().get(0);
        // Dev sees room B with both members as portraits, Alice's text as the last message and one
        // unread.
        assertEquals(List.of("B", 2, List.of(dev.getUUID(), alice.getUUID()), "in b", 1), List.of(s.name(),
                s.memberCount(), s.portraits(), text(s.last().orElseThrow().message()), s.unread()));
        Thread.sleep(3);
        as(alice, new GroupCommand.SendText(id(), a, "again"));
        // Alice's new message in A is pushed to Dev and moves A to the front without another
        // ListRooms.
        assertEquals(List.of(a, b), GroupClientCache.groups().stream().map(GroupSummary::id).toList());
        // Dev has read neither "in a" nor "again", so A counts 2 unread.
        assertEquals(2, GroupClientCache.summary(a).unread());
    }

    @Test
    void membersTalkReadDeleteRenameInviteLeaveAndDissolve() {
        UUID g = create("Team", alice);
        accept(alice, g);
        run(new GroupCommand.History(GroupClientCache.open(g), g));
        run(new GroupCommand.SendText(id(), g, "hi"));
        as(alice, new GroupCommand.SendText(id(), g, "yo"));
        // Dev opened the history first, so both his own message and Alice's pushed one reach the
        // open message list.
        assertEquals(List.of("hi", "yo"), texts(GroupClientCache.messages()));
        assertEquals(alice.getUUID(), pushed.get(pushed.size() - 1).summary().last().orElseThrow().message().sender());
        // Only Alice's message counts as unread for Dev; his own does not.
        assertEquals(1, GroupClientCache.summary(g).unread());
        // Marking read up to the cache's current sequence clears the unread count.
        run(new GroupCommand.MarkRead(id(), g, GroupClientCache.sequence()));
        assertEquals(0, GroupClientCache.summary(g).unread());

        UUID yo = GroupClientCache.messages().get(1).id(), deletion = id();
        // beginDeletion registers the request before Delete is sent, so consumeDeleteResult can
        // return its outcome.
        GroupClientCache.beginDeletion(g, yo, deletion);
        run(new GroupCommand.Delete(deletion, g, yo));
        assertEquals(ChatDeletionResult.OK, GroupClientCache.consumeDeleteResult());
        assertEquals(List.of("hi"), texts(GroupClientCache.messages()));
        // The deletion only hides the message for Dev; Alice still sees both.
        assertEquals(2, book().room(g, alice.getUUID()).visible(alice.getUUID()).size());

        UUID details = id();
        GroupClientCache.requestDetails(g, details);
        run(new GroupCommand.Details(details, g));
        assertEquals(2, GroupClientCache.info().members().size());
        // A rename updates both the open details and the room summary.
        assertEquals(GroupStatus.OK, run(new GroupCommand.Rename(id(), g, "Camp")).status());
        assertEquals("Camp", GroupClientCache.info().name());
        assertEquals("Camp", GroupClientCache.summary(g).name());
        // A plain member may invite: Alice's invitation for Bob is now pending.
        as(alice, new GroupCommand.Invite(id(), g, List.of(bob.getUUID())));
        assertEquals(List.of(bob.getUUID()), book().pendingRecipients(g));
        as(alice, new GroupCommand.Leave(id(), g));
        // After Alice leaves, Dev is the only member in both views.
        assertEquals(1, GroupClientCache.info().members().size());
        assertEquals(1, GroupClientCache.summary(g).memberCount());
        // Dev can still invite Bob, whose invitation from Alice is already pending, and the result
        // is OK.
        assertEquals(GroupStatus.OK, run(new GroupCommand.Invite(id(), g, List.of(bob.getUUID()))).status());
        assertEquals(GroupStatus.OK, run(new GroupCommand.Dissolve(id(), g)).status());
        // Dissolving removes the room from the client and from the book, together with its pending
        // invitations.
        assertNull(GroupClientCache.summary(g));
        assertNull(book().forMaintenance(g));
        assertEquals(List.of(), book().pendingRecipients(g));
    }

    @Test
    void aFullRoomKeepsTheServersWindowAfterADeletion() {
        UUID g = create("Full", alice);
        accept(alice, g);
        // Appending straight to the server's book fills the room to 100 messages, sequences 1 to
        // 100, without sending them over the network.
        for (int i = 0; i < 100; i++) book().append(g, alice.getUUID(), "Alice", ChatMessage.text(alice.getUUID(), "m" + i, i));
        run(new GroupCommand.History(GroupClientCache.open(g), g));
        // The page shows all 100 messages, so index 99 is the newest, sequence 100, which Dev then
        // hides.
        UUID newest = GroupClientCache.messages().get(99).id(), deletion = id();
        GroupClientCache.beginDeletion(g, newest, deletion);
        run(new GroupCommand.Delete(deletion, g, newest));
        // Afterwards Dev's page is sequences 2 to 99 plus 101, which makes 99 entries starting at
        // 2.
        as(alice, new GroupCommand.SendText(id(), g, "new"));
        // The room now keeps sequences 2 to 101 (100 hidden), so message 1 leaves the page too.
        assertEquals(List.of(2L, 99), List.of(GroupClientCache.entries().get(0).sequence(), GroupClientCache.entries().size()));
    }

    @Test
    void imageIsUploadedStoredAndFetched() throws Exception {
        UUID g = create("Pics", alice);
        accept(alice, g);
        byte[] png = png();
        UUID upload = id();
        // The PNG goes out under the request id upload, and runUntilIdle lets every chunk arrive
        // before the last push is read.
        ChatImageSender.send(upload, g, png, 128, 128, 1, 0);
        main.runUntilIdle();
        GroupReply.Message message = pushed.get(pushed.size() - 1);
        assertEquals(upload, message.request());
        UUID image = ((ImageBody) message.summary().last().orElseThrow().message().body()).image();
        // The server writes the bytes unchanged to mcphone/group-images/<image id>.png under the
        // world folder, and the client store holds the same bytes.
        Path file = images().resolve(image + ".png");
        assertArrayEquals(png, Files.readAllBytes(file));
        assertArrayEquals(png, ChatImageStore.get(image));

        // Logged in as Alice, the client fetches the image again and it still matches.
        main.login("Alice");
        run(new GroupCommand.Images(id(), g, List.of(image)));
        assertArrayEquals(png, ChatImageStore.get(image));
        // With the file gone, a new fetch leaves an empty array in ChatImageStore instead of the
        // old bytes.
        Files.delete(file);
        run(new GroupCommand.Images(id(), g, List.of(image)));
        assertEquals(0, ChatImageStore.get(image).length);
    }

    @Test
    void groupsComeBackWithTheWorld() {
        UUID g = create("Keep", alice, bob);
        accept(alice, g);
        run(new GroupCommand.SendText(id(), g, "kept"));
        // Stopping and reopening the same folder reloads the world, so the room, its last message,
        // its two members and Bob's pending invitation must all come from the save.
        main.stop();
        main = new Main(dir);
        run(new GroupCommand.ListRooms(id()));
        GroupSummary s = GroupClientCache.summary(g);
        assertEquals(List.of("kept", 2), List.of(text(s.last().orElseThrow().message()), s.memberCount()));
        assertEquals(List.of(bob.getUUID()), book().pendingRecipients(g));
    }

    @Test
    void refusalsCarryTheirStatus() {
        // Eight ListRooms are queued without the server running; the ninth is answered BUSY once
        // the server catches up.
        for (int i = 0; i < 8; i++) send(new GroupCommand.ListRooms(id()));
        UUID busy = send(new GroupCommand.ListRooms(id()));
        main.runUntilIdle();
        assertEquals(GroupStatus.BUSY, GroupClientCache.consume(busy).status());

        dev.getInventory().items.set(0, ItemStack.EMPTY);
        // Without a phone in slot 0, Dev's create is refused with NO_PHONE.
        assertEquals(GroupStatus.NO_PHONE, run(new GroupCommand.Create(id(), "X", List.of(alice.getUUID()))).status());
        dev.getInventory().items.set(0, new ItemStack(MCphone.PHONE.get()));
        UUID stranger = UUID.randomUUID();
        // A random id is not Dev's friend, so the create is INVALID.
        assertEquals(GroupStatus.INVALID, run(new GroupCommand.Create(id(), "X", List.of(stranger))).status());

        as(alice, new GroupCommand.Create(id(), "Hers", List.of(dev.getUUID())));
        UUID g = book().groups(alice.getUUID()).iterator().next().id();
        // Dev is only invited to Alice's room: history is NOT_MEMBER, and an unknown invitation id
        // is INVITATION_GONE, until the real invitation is accepted.
        assertEquals(GroupStatus.NOT_MEMBER, run(new GroupCommand.History(id(), g)).status());
        assertEquals(GroupStatus.INVITATION_GONE, run(new GroupCommand.RespondInvitation(id(), g, id(), true)).status());
        assertEquals(GroupStatus.OK, run(new GroupCommand.RespondInvitation(id(), g, invitation(dev, g), true)).status());
        // As a member who is not the owner, Dev may neither rename nor dissolve.
        assertEquals(GroupStatus.OWNER_REQUIRED, run(new GroupCommand.Rename(id(), g, "Mine")).status());
        assertEquals(GroupStatus.OWNER_REQUIRED, run(new GroupCommand.Dissolve(id(), g)).status());
        // Inviting 127 fresh friends in one request is refused with LIMIT, and none of them is
        // left pending.
        List<UUID> many = Stream.generate(UUID::randomUUID).limit(127).toList();
        many.forEach(friend -> FriendData.get(main.server()).befriend(dev.getUUID(), friend));
        assertEquals(GroupStatus.LIMIT, run(new GroupCommand.Invite(id(), g, many)).status());
        assertEquals(0, book().pendingRecipients(g).size());
    }

    @Test
    void uploadWithAChunkMissingOrNotAPngPostsNothing() throws Exception {
        UUID g = create("Up", alice);
        byte[] png = png();
        UUID r = id();
        // The slices are 16384 bytes: chunks 0 and 2 of 3 cover bytes 0 to 16383 and 32768 to
        // 49151, chunk 1 is never sent, and so no result arrives.
        send(new GroupCommand.Upload(r, g, 128, 128, 1, 0, 0, 3, Arrays.copyOfRange(png, 0, 16384)));
        send(new GroupCommand.Upload(r, g, 128, 128, 1, 0, 2, 3, Arrays.copyOfRange(png, 32768, 49152)));
        main.runUntilIdle();
        assertNull(GroupClientCache.consume(r));
        // A 1-byte chunk for index 2 is refused as INVALID.
        assertEquals(GroupStatus.INVALID, run(new GroupCommand.Upload(r, g, 128, 128, 1, 0, 2, 3, new byte[1])).status());
        // 64 zero bytes claimed as a 1x1 image are not a PNG and are refused.
        assertEquals(GroupStatus.INVALID, run(new GroupCommand.Upload(id(), g, 1, 1, 1, 0, 0, 1, new byte[64])).status());
        // Neither upload posted a message or created the image folder.
        assertTrue(book().room(g, dev.getUUID()).messages().isEmpty());
        assertFalse(Files.exists(images()));
    }

    private UUID create(String name, ServerPlayer... invited) {
        var members = Stream.of(invited).map(ServerPlayer::getUUID).toList();
        // The Result of a create carries the new room's id.
        return run(new GroupCommand.Create(id(), name, members)).group();
    }

    private void accept(ServerPlayer player, UUID group) {
        as(player, new GroupCommand.RespondInvitation(id(), group, invitation(player, group), true));
    }

    private UUID invitation(ServerPlayer player, UUID group) {
        // Looks up the player's invitation to the group among the server's notices as of now;
        // orElseThrow fails the test if there is none.
        return book().notices(player.getUUID(), System.currentTimeMillis()).stream()
                .filter(n -> n.group().equals(group)).findFirst().orElseThrow().id();
    }

    /** Sends from the client and returns the Result for the request, or null when none came. */
    private GroupReply.Result run(GroupCommand command) {
        send(command);
        main.runUntilIdle();
        return GroupClientCache.consume(command.request());
    }

    private UUID send(GroupCommand command) {
        // Tracking first lets consume find the reply for this id.
        GroupClientCache.track(command.request());
        GroupTransport.send(command);
        return command.request();
    }

    private void as(ServerPlayer player, GroupCommand command) {
        // The packet goes straight to the server as that player, so no Result is collected on the
        // client.
        main.sendAsPlayer(player, new GroupRequestPacket(command));
    }

    private GroupBook book() {
        return GroupData.get(main.server()).book();
    }

    private Path images() {
        return main.server().getWorldPath(LevelResource.ROOT).resolve("mcphone/group-images");
    }

    private static UUID id() {
        return UUID.randomUUID();
    }

    private static String text(ChatMessage message) {
        return ((TextBody) message.body()).text();
    }

    private static List<String> texts(List<ChatMessage> messages) {
        return messages.stream().map(GroupServerTest::text).toList();
    }

    /** A real PNG of random pixels, about 49 KB: four Upload chunks. */
    static byte[] png() throws Exception {
        var image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same bytes in every run, and random pixels compress poorly, so
        // the file spans several upload chunks.
        var random = new Random(4);
        for (int x = 0; x < 128; x++) for (int y = 0; y < 128; y++) image.setRGB(x, y, random.nextInt());
        var out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
