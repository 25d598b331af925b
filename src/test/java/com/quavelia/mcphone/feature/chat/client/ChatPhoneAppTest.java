/*
 * Drives the chat app end to end through an in-process host. Dev has a rendered client and holds
 * an open phone, while Alex and Bo are connected without clients and act only by sending packets
 * as those players. Tests read each frame as text lines ending in " @ x,y", find widgets by their
 * drawn text, and click or type through host commands, with a frame rendered before each input.
 * Results are read from the frame, from the app's page, and from the group cache, clipboard and
 * favorites. Each test gets a fresh host in a temporary directory and stops it afterwards.
 */
package com.quavelia.mcphone.feature.chat.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelia.mcphone.core.client.PhoneScreenRegistry;
import com.quavelia.mcphone.feature.chat.client.favorite.ChatFavorites;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;
import com.quavelia.mcphone.feature.chat.group.net.GroupRequestPacket;
import com.quavelia.mcphone.feature.chat.net.FriendRequestPacket;
import com.quavelia.mcphone.feature.chat.net.FriendResponsePacket;
import com.quavelia.mcphone.feature.chat.net.SendChatMessagePacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The chat app, driven through the example host as a player would: clicks, keys, frames. */
class ChatPhoneAppTest {
    // The phone's screen at 480x270: chat pages start at x 172, y 27, 136 wide; the navigation bar at y 227.
    static final String PLUS = "click 302 33", BACK = "click 178 33", MORE = "click 302 33", INPUT = "click 200 237",
            IMAGE = "click 302 237", NAV_CONTACTS = "click 223 236", NAV_PROFILE = "click 291 236", ENTER = "key 257";
    /**
     * This is a new directory for each test; the host keeps its files here, and the image test
     * writes its screenshot under it.
     */
    @TempDir Path dir;
    Main host;
    /**
     * Dev is the player with the client; Alex and Bo only send packets.
     */
    ServerPlayer dev, alex, bo;
    /**
     * Collects command output; run resets it so that each call returns only its own output.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void start() {
        host = new Main(dir);
        dev = host.player("Dev");
        alex = phone(host.connectWithoutClient("Alex"));
        bo = phone(host.connectWithoutClient("Bo"));
        // Gives Dev a phone and uses it, so each test begins on the phone's home grid.
        run("give mcphone:phone", "use");
    }

    @AfterEach
    void stop() { host.stop(); }

    ServerPlayer phone(ServerPlayer p) {
        // Puts a phone into slot 0 of the main inventory of a player who has no client, since the
        // give and use commands are only run for Dev.
        p.getInventory().items.set(0, new ItemStack(host.items().get(ResourceLocation.parse("mcphone:phone"))));
        return p;
    }

    /** Each command after a frame, as the game renders between inputs. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) {
            // The frame is drawn before each command, so the input hits the layout of the latest
            // frame.
            host.minecraft().frameLines();
            // An autoflushing stream so that output is already in out when run returns it.
            host.command(line, new PrintStream(out, true));
        }
        return out.toString();
    }

    String frame() { return String.join("\n", host.minecraft().frameLines()); }

    /**
     * Matches only a whole drawn string, so shows("1") is false for a line that draws "10",
     * because the closing quote must follow.
     */
    boolean shows(String text) { return frame().contains("text \"" + text + "\""); }

    /** Clicks a little inside the drawn text, or else the first one starting with it (cut short). */
    void click(String text, int... button) {
        List<String> lines = host.minecraft().frameLines();
        // An exact match wins; otherwise the first line whose text begins with the given prefix is
        // used, which covers labels shortened to fit.
        String line = lines.stream().filter(l -> l.startsWith("text \"" + text + "\" @")).findFirst()
                .or(() -> lines.stream().filter(l -> l.startsWith("text \"" + text)).findFirst())
                .orElseThrow(() -> new AssertionError(text + " not on screen:\n" + frame()));
        // Takes x and y from the part after the last " @ ".
        String[] at = line.substring(line.lastIndexOf(" @ ") + 3).split(",");
        // Adding 1 to both moves the click into the text's box rather than its corner; an optional
        // button number is passed on, as with 1 for the message menu.
        run("click " + (Integer.parseInt(at[0]) + 1) + " " + (Integer.parseInt(at[1]) + 1) + (button.length > 0 ? " " + button[0] : ""));
    }

    /** Chat images drawn on the screen now. */
    long images() {
        // A fresh 480x270 target the size of the host screen, so only this render's draw calls are
        // counted.
        var g = new net.minecraft.client.gui.GuiGraphics(480, 270);
        host.minecraft().screen.render(g, 0, 0, 0);
        // Only texture draws whose name contains chat_image are counted, so other textures on the
        // screen are ignored.
        return g.drawn().stream().filter(d -> d.kind().equals("texture") && d.text().contains("chat_image")).count();
    }

    /**
     * The app instance registered under the home key "chat".
     */
    ChatPhoneApp app() { return (ChatPhoneApp) PhoneScreenRegistry.homeApp("chat"); }

    /** The page after one more frame: the app moves on the actions its pages leave in a frame. */
    ChatPhoneApp.Page page() {
        host.minecraft().frameLines();
        return app().page();
    }

    void openChat() {
        String line = host.minecraft().frameLines().stream().filter(l -> l.startsWith("text \"Chat\"")).findFirst().orElseThrow();
        String[] at = line.substring(line.lastIndexOf(" @ ") + 3).split(",");
        // The click goes 2 px right of and 8 px above the position of the "Chat" label.
        run("click " + (Integer.parseInt(at[0]) + 2) + " " + (Integer.parseInt(at[1]) - 8));
        assertEquals(ChatPhoneApp.Page.LIST, page());
    }

    void befriend(ServerPlayer p) {
        // Alex sends the request by Dev's name; Dev then accepts by Alex's UUID, so the request
        // has to exist first.
        host.sendAsPlayer(p, new FriendRequestPacket("Dev"));
        host.sendAsPlayer(dev, new FriendResponsePacket(p.getUUID(), true));
    }

    /** Alex's group with Dev in it. */
    UUID group(String name) {
        befriend(alex);
        // Alex creates the group listing Dev, which sends Dev an invitation rather than adding
        // him.
        host.sendAsPlayer(alex, new GroupRequestPacket(new GroupCommand.Create(UUID.randomUUID(), name, List.of(dev.getUUID()))));
        // Requests Dev's notices so that GroupClientCache holds the invitation read on the next
        // line.
        host.sendAsPlayer(dev, new GroupRequestPacket(new GroupCommand.Notices(UUID.randomUUID())));
        var notice = GroupClientCache.invitations().get(0);
        // Accepting makes Dev a member; the id returned is the group the notice refers to.
        host.sendAsPlayer(dev, new GroupRequestPacket(new GroupCommand.RespondInvitation(UUID.randomUUID(), notice.group(), notice.id(), true)));
        return notice.group();
    }

    @Test
    void chatListWithBadgeMenuAndNavigation() {
        befriend(alex);
        host.sendAsPlayer(alex, new SendChatMessagePacket(dev.getUUID(), "hi Dev"));
        // "1" is the unread count for Alex's message.
        assertTrue(shows("1"), "unread badge on the home grid:\n" + frame());
        openChat();
        assertTrue(shows("Alex") && shows("hi Dev") && shows("1"), frame());
        // Opening the conversation marks the message read; the extra frame after BACK lets the
        // list redraw without the badge.
        click("Alex");
        run(BACK);
        frame();
        assertFalse(shows("1"), "read once shown:\n" + frame());
        run(PLUS);
        assertTrue(shows("Create group") && shows("Add contact"), frame());
        // PLUS toggles the menu, so a second click closes it.
        run(PLUS);
        assertFalse(shows("Create group"));
        run(NAV_CONTACTS);
        assertEquals(ChatPhoneApp.Page.CONTACTS, page());
        run(NAV_PROFILE);
        assertEquals(ChatPhoneApp.Page.PROFILE, page());
        assertTrue(shows("Dev"), frame());
        // Key 256 is the GLFW Escape key, which returns from the profile to the chat list.
        run("key 256");
        assertEquals(ChatPhoneApp.Page.LIST, page());
    }

    @Test
    void addContactAndNewFriends() {
        openChat();
        run(PLUS);
        click("Add contact");
        // Focuses the field at y 45, types the name and presses Enter, GLFW key 257.
        run("click 200 45", "type Alex", ENTER);
        assertTrue(shows("Friend request sent"), frame());
        // Alex accepts Dev's request and Bo sends one to Dev, which appears under New friends.
        host.sendAsPlayer(alex, new FriendResponsePacket(dev.getUUID(), true));
        host.sendAsPlayer(bo, new FriendRequestPacket("Dev"));
        run(BACK, NAV_CONTACTS);
        click("New friends");
        assertTrue(shows("Bo"), frame());
        click("Accept");
        assertTrue(shows("Friend added."), frame());
        run(BACK);
        // Both are now contacts: Alex because he accepted, Bo because Dev accepted.
        assertTrue(shows("Alex") && shows("Bo"), frame());
    }

    @Test
    void contactsSectionsSearchTabsAndNotices() {
        befriend(alex);
        befriend(bo);
        // Bo invites Dev to Builders and Dev does not answer, which leaves a group notice.
        host.sendAsPlayer(bo, new GroupRequestPacket(new GroupCommand.Create(UUID.randomUUID(), "Builders", List.of(dev.getUUID()))));
        openChat();
        run(NAV_CONTACTS);
        // Letter headers A and B appear next to the names.
        assertTrue(shows("A") && shows("B") && shows("Alex") && shows("Bo"), frame());
        // Focuses the contacts search at y 47.
        run("click 200 47", "type bo");
        assertTrue(shows("Bo") && !shows("Alex"), frame());
        // Two Backspaces, GLFW key 259, clear "bo" so the full list comes back.
        run("key 259", "key 259");
        click("Group notices");
        assertTrue(shows("Builders"), frame());
        click("Acce"); // "Accept", cut short in the 23 px button
        assertTrue(shows("Invitation accepted."), frame());
        run("key 256");
        click("Groups");
        click("Builders");
        // The open conversation is the group Dev just joined, which is the only group in the
        // cache.
        assertTrue(app().isViewingGroup(GroupClientCache.groups().get(0).id()), frame());
        run(BACK, NAV_CONTACTS);
        click("Alex");
        assertEquals(ChatPhoneApp.Page.CONVERSATION, page());
        run(BACK);
        String row = host.minecraft().frameLines().stream().filter(l -> l.startsWith("text \"Alex\"")).findFirst().orElseThrow();
        // The row's y is the number after the last comma of its position.
        int y = Integer.parseInt(row.substring(row.lastIndexOf(',') + 1));
        // Clicking at x 178, near the page's left edge, on Alex's row opens the profile, whereas
        // clicking the name opened the conversation.
        run("click 178 " + (y + 4));
        assertEquals(ChatPhoneApp.Page.PROFILE, page());
    }

    @Test
    void directConversationSendReplyCopyFavoriteDelete() {
        befriend(alex);
        host.sendAsPlayer(alex, new SendChatMessagePacket(dev.getUUID(), "how are you"));
        openChat();
        click("Alex");
        assertTrue(shows("Alex") && shows("how are you"), frame());
        // INPUT focuses the message field, and the sent text then appears in the conversation.
        run(INPUT, "type fine thanks", ENTER);
        assertTrue(shows("fine thanks"), frame());
        // Button 1, the right button in GLFW, opens the message menu with Reply, Copy, Favorite
        // and Delete.
        click("how are you", 1);
        click("Reply");
        run(INPUT, "type and you?", ENTER);
        // The reply shows a quote line with the original sender and the start of the message.
        assertTrue(frame().contains("↳ Alex: how"), frame());
        click("how are you", 1);
        click("Copy");
        // Copy writes the message text to the host's clipboard.
        assertEquals("how are you", host.minecraft().keyboardHandler.getClipboard());
        click("how are you", 1);
        click("Favorite");
        assertTrue(shows("Added to favorites."));
        // The stored favorite keeps the message text.
        assertEquals("how are you", ChatFavorites.current().snapshot().get(0).text());
        click("fine thanks", 1);
        click("Delete");
        assertTrue(shows("Message deleted.") && !shows("fine thanks"), frame());
        // An emoji typed with one char of room left is left out whole, not sent as its first half ("?").
        run(INPUT, "type " + "a".repeat(255) + "\uD83D\uDE00", ENTER);
        assertTrue(shows("aaa"), frame()); // 12 lines of 21, then "aaa"
    }

    @Test
    void groupConversationNamesCountAndImages() throws Exception {
        // Dev has joined Alex's group, so it has the two members the title counts.
        UUID id = group("Builders");
        host.sendAsPlayer(alex, new GroupRequestPacket(new GroupCommand.SendText(UUID.randomUUID(), id, "welcome")));
        openChat();
        click("Builders");
        assertTrue(shows("Builders (2)") && shows("Alex") && shows("welcome"), frame());
        Files.createDirectories(dir.resolve("screenshots"));
        // An 8x6 PNG in the host's screenshots folder is offered by the image picker as shot.png.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_ARGB), "png", dir.resolve("screenshots/shot.png").toFile());
        run(IMAGE);
        click("shot.png");
        // No pending upload message remains once the send has finished within the frames run.
        assertFalse(shows("Sending image…"), frame());
        assertEquals(1, images(), "the sent image is drawn");
        // The property makes the upload be refused; it is cleared right after the click so that
        // later tests see the default.
        System.setProperty("mcphone.allowChatImages", "false");
        run(IMAGE);
        click("shot.png");
        System.clearProperty("mcphone.allowChatImages");
        assertTrue(shows("The request was refused") && !shows("Sending image…"), frame());
        // The count stays at the one earlier image.
        assertEquals(1, images(), "no image for the refused upload");
        // MORE has the same position as PLUS; in a group conversation it opens the group details.
        run(MORE);
        assertEquals(ChatPhoneApp.Page.GROUP_DETAILS, page());
    }

    @Test
    void groupCreateAndDetails() {
        befriend(alex);
        befriend(bo);
        openChat();
        run(PLUS);
        click("Create group");
        run("click 200 45", "type Crew");
        // Picks Alex as a member for the new group.
        click("Alex");
        click("Create");
        // Creating the group opens its conversation.
        assertEquals(ChatPhoneApp.Page.CONVERSATION, page(), frame());
        assertTrue(frame().contains("Crew ("), frame());
        run(MORE);
        // The count is 1, only Dev, since Alex has only been invited, as in the group helper.
        assertTrue(shows("Group details (1)"), frame());
        click("All members");
        assertTrue(shows("Members (1)"), frame());
        run("key 256");
        click("Invite");
        click("Bo");
        // The first Invite opens the picker, and the second sends the invitation to the selected
        // Bo.
        click("Invite");
        assertTrue(shows("Invitations sent."), frame());
        // Clicking a member opens their profile, and Escape returns to the group details.
        click("Dev");
        assertEquals(ChatPhoneApp.Page.PROFILE, page());
        run("key 256");
        assertEquals(ChatPhoneApp.Page.GROUP_DETAILS, page());
        click("Group name");
        // "key 65 2" is Ctrl+A, since 2 is the GLFW control modifier; it selects the old name so
        // the typed text replaces it.
        run("click 200 45", "key 65 2", "type Crew 2");
        click("Save");
        assertTrue(frame().contains("Crew 2"), frame());
        // Dissolving takes a second click, on Confirm, before the group is removed.
        click("Dissolve group");
        assertTrue(shows("Click again to confirm."), frame());
        click("Confirm");
        assertEquals(ChatPhoneApp.Page.LIST, page());
        assertFalse(shows("Crew 2"), frame());
    }

    @Test
    void profiles() throws InterruptedException {
        befriend(alex);
        openChat();
        run(NAV_PROFILE);
        click("Dev");
        click("Edit introduction");
        // Focuses the introduction field at y 95.
        run("click 200 95", "type builder of towers");
        Thread.sleep(250); // the profile server serves one request per 200 ms
        click("Save");
        assertTrue(shows("builder of towers"), frame());
        run("key 256");
        click("GitHub");
        // The link is handed to the platform to open, and the host records it there.
        assertTrue(String.valueOf(net.minecraft.Util.getPlatform().opened).contains("https://github.com/example-dev/example-project"));
        click("Sponsor");
        // Sponsor only shows a message in the action bar.
        assertTrue(host.minecraft().player.shownMessages.contains("[action bar] Sponsoring is not open yet."));
        click("Settings");
        assertTrue(shows("Manage favorites"), frame());
        // Two Escapes leave Settings and then the profile, and the contacts tab opens.
        run("key 256", "key 256", NAV_CONTACTS);
        // Waits out the profile server's rate again before Alex's profile is requested.
        Thread.sleep(250);
        String row = host.minecraft().frameLines().stream().filter(l -> l.startsWith("text \"Alex\"")).findFirst().orElseThrow();
        run("click 178 " + (Integer.parseInt(row.substring(row.lastIndexOf(',') + 1)) + 4));
        assertTrue(shows("Alex") && shows("Profile"), frame());
    }

    @Test
    void groupToastOnlyWhileTheGroupIsNotOnScreen() {
        UUID id = group("Builders");
        host.sendAsPlayer(alex, new GroupRequestPacket(new GroupCommand.SendText(UUID.randomUUID(), id, "first")));
        host.sendAsPlayer(alex, new GroupRequestPacket(new GroupCommand.SendText(UUID.randomUUID(), id, "second")));
        // Toasts are read from a frame while the app is not open, so the group is not on screen.
        List<String> toasts = host.minecraft().frameLines().stream().filter(l -> l.startsWith("toast")).toList();
        assertEquals(1, toasts.size(), String.valueOf(toasts));
        // Both messages share one toast, which shows the group with its member count and the
        // latest message.
        assertTrue(toasts.get(0).contains("Builders (2)") && toasts.get(0).contains("Alex: second"), toasts.get(0));
        // Cleared so that any toast found later can only come from the third message.
        host.minecraft().getToasts().clear();
        openChat();
        click("Builders");
        host.sendAsPlayer(alex, new GroupRequestPacket(new GroupCommand.SendText(UUID.randomUUID(), id, "third")));
        assertTrue(frame().contains("third"));
        // While the group's conversation is open, a new message appears in it and no toast is
        // raised.
        assertFalse(frame().contains("toast"), frame());
    }
}
