/*
 * Runs the Chat app as a state machine over Page. Only the current page is drawn and receives
 * input. After every frame and every click, poll reads that page's one-shot requests and switches
 * pages. show sets the page and calls its open. Some moves set page directly so the page
 * underneath keeps its state, such as a conversation under group details or contacts under a
 * profile. Three return fields record where back leads from the profile, the friend pages and a
 * conversation. The badge count also polls the server, so the caches stay current before the app
 * opens.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;
import com.quavelia.mcphone.feature.chat.net.ConversationSummary;
import com.quavelia.mcphone.feature.chat.net.RequestConversationsPacket;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * The Chat app: holds every chat page and moves between them on their actions and one-shot
 * requests, which are polled after each frame and each click.
 */
public final class ChatPhoneApp implements IPhoneApp {
    /**
     * ADD_CONTACT and NEW_FRIENDS share the one friends object, in its two modes.
     */
    enum Page { LIST, CONVERSATION, CONTACTS, PROFILE, GROUP_CREATE, GROUP_DETAILS, ADD_CONTACT, NEW_FRIENDS }

    private final ChatHomeList list = new ChatHomeList();
    private final ChatContacts contacts = new ChatContacts();
    private final ChatProfile profile = new ChatProfile();
    private final ChatGroupCreate create = new ChatGroupCreate();
    private final ChatGroupDetails details = new ChatGroupDetails();
    private final ChatConversationPage conversation = new ChatConversationPage();
    private final ChatFriendPages friends = new ChatFriendPages();
    /**
     * The current page; render, poll and every input handler switch on it.
     */
    private Page page = Page.LIST;
    /** Where back leads from the profile, the friend pages and a conversation. */
    private Page profileReturn = Page.LIST, friendsReturn = Page.LIST, conversationReturn = Page.LIST;
    /**
     * Time of the last badge poll; leave resets it so the next badge query asks at once.
     */
    private long lastPoll;

    @Override public Component getDisplayName() { return Component.translatable("mcphone.app.chat"); }

    @Override public void renderIcon(PhoneGraphics g, int x, int y, int size, float partialTick) {
        // Green square with the chat icon inset by a fifth on each side. For example, size 20
        // gives a 12 px icon at offset 4.
        g.fill(x, y, x + size, y + size, 0xFF2FB86B);
        ChatUi.sizedIcon(g, ChatUi.Icon.CHAT, x + size / 5.0F, y + size / 5.0F, size * 3 / 5, 0xFFFFFFFF);
    }

    /** Asks for friends and groups at most every 3 s while the badge is shown, so it is current before the app opens. */
    @Override public int unreadCount() {
        long now = System.currentTimeMillis();
        if (now - lastPoll >= 3000) {
            lastPoll = now;
            MCphoneNetwork.sendToServer(new RequestConversationsPacket());
            GroupTransport.directory();
        }
        // The badge total is the unread counts of direct conversations and groups added together,
        // taken from the caches as they stand.
        return ChatClientCache.getConversations().stream().mapToInt(ConversationSummary::unread).sum()
                + GroupClientCache.groups().stream().mapToInt(GroupSummary::unread).sum();
    }

    @Override public boolean isViewingGroup(UUID group) {
        ChatConversationChannel ch = conversation.channel();
        // True only while a group conversation with this id is on screen; group details over it
        // count as not viewing.
        return page == Page.CONVERSATION && ch != null && ch.group() && ch.target().equals(group);
    }

    Page page() { return page; }

    /**
     * Everything is reset before the list opens, so each launch starts at the list.
     */
    @Override public void open() { leave(); show(Page.LIST); }

    @Override public void close() { leave(); }

    /** Closes every page that may hold state. */
    private void leave() {
        // Every page is closed, not only the current one, because a page left open underneath may
        // hold state.
        list.close(); contacts.close(); profile.close(); create.close(); details.close(); conversation.close(); friends.close();
        page = Page.LIST;
        lastPoll = 0;
    }

    /**
     * CONVERSATION and GROUP_DETAILS fall to the default because they need a target;
     * openConversation and details.open handle those.
     */
    private void show(Page next) {
        page = next;
        switch (next) {
            case LIST -> list.open();
            case CONTACTS -> contacts.open();
            case PROFILE -> profile.open();
            case GROUP_CREATE -> create.open();
            case ADD_CONTACT -> friends.open(false);
            case NEW_FRIENDS -> friends.open(true);
            default -> { }
        }
    }

    /**
     * The origin is stored so back from the conversation returns there.
     */
    private void openConversation(ChatConversationChannel channel, Page from) {
        conversationReturn = from;
        page = Page.CONVERSATION;
        conversation.open(channel);
    }

    /**
     * The page being left is not closed, so leaveProfile returns to it as it was.
     */
    private void openProfile(UUID player, Page from) {
        profileReturn = from;
        page = Page.PROFILE;
        profile.openPlayer(player);
    }

    private void openFriends(Page target, Page from) {
        friendsReturn = from;
        show(target);
    }

    /** Back from the profile to the page it was opened from, which was kept as it was. */
    private void leaveProfile() {
        // A conversation is reactivated and the list is reopened; contacts and group details are
        // simply made current again.
        profile.close();
        page = profileReturn;
        if (page == Page.CONVERSATION) conversation.activate();
        else if (page == Page.LIST) list.open();
    }

    private void leaveConversation() {
        conversation.close();
        // conversationReturn is set to the list or contacts, and show reopens that page fresh.
        show(conversationReturn);
    }

    /** Handles the actions and one-shot requests the current page has left. */
    private void poll() {
        switch (page) {
            case LIST -> {
                ChatHomeList.Open open = list.consumeOpen();
                // An open request takes precedence over a menu action in the same poll; the list
                // is closed before switching.
                if (open != null) { list.close(); openConversation(open.group() ? ChatConversationChannel.room(open.id()) : ChatConversationChannel.direct(open.id()), Page.LIST); return; }
                ChatHomeList.Action action = list.consumeAction();
                if (action == null) return;
                list.close();
                switch (action) {
                    case CONTACTS -> show(Page.CONTACTS);
                    // Opens the profile page through show, without a player, with back leading to
                    // the list.
                    case PROFILE -> { profileReturn = Page.LIST; show(Page.PROFILE); }
                    case CREATE_GROUP -> show(Page.GROUP_CREATE);
                    case ADD_CONTACT -> openFriends(Page.ADD_CONTACT, Page.LIST);
                }
            }
            case CONTACTS -> {
                // All three requests are consumed at once, so any not acted on are dropped. They
                // are checked in the order conversation, group, profile.
                UUID peer = contacts.consumeOpenRequest(), group = contacts.consumeGroupOpenRequest(), player = contacts.consumeProfileRequest();
                if (peer != null) { contacts.close(); openConversation(ChatConversationChannel.direct(peer), Page.CONTACTS); return; }
                if (group != null) { contacts.close(); openConversation(ChatConversationChannel.room(group), Page.CONTACTS); return; }
                // Contacts stay open underneath so back from the profile finds them as they were.
                if (player != null) { openProfile(player, Page.CONTACTS); return; }
                ChatContacts.Action action = contacts.consumeAction();
                if (action == null) return;
                contacts.close();
                switch (action) {
                    case CHATS -> show(Page.LIST);
                    // Back from this profile leads to the list, not to contacts.
                    case PROFILE -> { profileReturn = Page.LIST; show(Page.PROFILE); }
                    case ADD_CONTACT -> openFriends(Page.ADD_CONTACT, Page.CONTACTS);
                    case NEW_FRIENDS -> openFriends(Page.NEW_FRIENDS, Page.CONTACTS);
                }
            }
            case PROFILE -> {
                ChatProfile.Action action = profile.consumeAction();
                if (action == ChatProfile.Action.CHATS) { profile.close(); show(Page.LIST); }
                else if (action == ChatProfile.Action.CONTACTS) { profile.close(); show(Page.CONTACTS); }
                else if (action == ChatProfile.Action.BACK) leaveProfile();
            }
            case GROUP_CREATE -> {
                UUID created = create.consumeCreated();
                // Refreshes the group directory so the new group can be listed, then opens its
                // conversation with back leading to the list.
                if (created != null) { create.close(); GroupTransport.directory(); openConversation(ChatConversationChannel.room(created), Page.LIST); }
            }
            case GROUP_DETAILS -> {
                // Once details report finished, both it and the conversation under it are closed
                // and the app returns to the list.
                if (details.consumeFinished()) { details.close(); conversation.close(); show(Page.LIST); return; }
                UUID player = details.consumeProfileRequest();
                if (player != null) openProfile(player, Page.GROUP_DETAILS);
            }
            case CONVERSATION -> {
                UUID player = conversation.consumeProfileRequest();
                // A profile request takes precedence over the page's actions.
                if (player != null) { openProfile(player, Page.CONVERSATION); return; }
                ChatConversationPage.Action action = conversation.consumeAction();
                if (action == ChatConversationPage.Action.BACK) leaveConversation();
                else if (action == ChatConversationPage.Action.DETAILS) { page = Page.GROUP_DETAILS; details.open(conversation.channel().target()); }
            }
            case ADD_CONTACT, NEW_FRIENDS -> {
                // The friend pages' back arrow goes through back(), so it behaves the same as the
                // device back.
                if (friends.consumeBack()) back();
            }
        }
    }

    @Override public void render(PhoneGraphics g, int left, int top, int width, int height, int statusH, int navH,
                                 int mx, int my, Font font, float tick) {
        switch (page) {
            case LIST -> list.render(g, left, top, width, height, statusH, navH, mx, my, font);
            case CONVERSATION -> conversation.render(g, left, top, width, height, statusH, navH, mx, my, font, tick);
            case CONTACTS -> contacts.render(g, left, top, width, height, statusH, navH, mx, my, font, tick);
            case PROFILE -> profile.render(g, left, top, width, height, statusH, navH, mx, my, font, tick);
            case GROUP_CREATE -> create.render(g, left, top, width, height, statusH, navH, mx, my, font, tick);
            case GROUP_DETAILS -> details.render(g, left, top, width, height, statusH, navH, mx, my, font);
            case ADD_CONTACT, NEW_FRIENDS -> friends.render(g, left, top, width, height, statusH, navH, mx, my, font, tick);
        }
        // Polling after drawing applies requests found during render; the new page is drawn from
        // the next frame.
        poll();
    }

    @Override public boolean mouseClicked(double x, double y, int button) {
        boolean handled = switch (page) {
            case LIST -> list.mouseClicked(x, y, button);
            case CONVERSATION -> conversation.mouseClicked(x, y, button);
            case CONTACTS -> contacts.mouseClicked(x, y, button);
            case PROFILE -> profile.mouseClicked(x, y, button);
            case GROUP_CREATE -> create.mouseClicked(x, y, button);
            case GROUP_DETAILS -> details.mouseClicked(x, y, button);
            case ADD_CONTACT, NEW_FRIENDS -> friends.mouseClicked(x, y, button);
        };
        // Polling right after the click applies its request before the next frame.
        poll();
        return handled;
    }

    @Override public boolean mouseScrolled(double x, double y, double amount) {
        return switch (page) {
            case LIST -> list.mouseScrolled(x, y, amount);
            case CONVERSATION -> conversation.mouseScrolled(x, y, amount);
            case CONTACTS -> contacts.mouseScrolled(x, y, amount);
            case PROFILE -> profile.mouseScrolled(x, y, amount);
            case GROUP_CREATE -> create.mouseScrolled(x, y, amount);
            case GROUP_DETAILS -> details.mouseScrolled(x, y, amount);
            case ADD_CONTACT, NEW_FRIENDS -> friends.mouseScrolled(x, y, amount);
        };
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) {
        return switch (page) {
            // The list takes no keyboard input.
            case LIST -> false;
            case CONVERSATION -> conversation.keyPressed(key, scan, modifiers);
            case CONTACTS -> contacts.keyPressed(key, scan, modifiers);
            case PROFILE -> profile.keyPressed(key, scan, modifiers);
            case GROUP_CREATE -> create.keyPressed(key, scan, modifiers);
            case GROUP_DETAILS -> details.keyPressed(key, scan, modifiers);
            case ADD_CONTACT, NEW_FRIENDS -> friends.keyPressed(key, scan, modifiers);
        };
    }

    @Override public boolean charTyped(char c, int modifiers) {
        return switch (page) {
            case LIST -> false;
            case CONVERSATION -> conversation.charTyped(c, modifiers);
            case CONTACTS -> contacts.charTyped(c, modifiers);
            case PROFILE -> profile.charTyped(c, modifiers);
            case GROUP_CREATE -> create.charTyped(c, modifiers);
            case GROUP_DETAILS -> details.charTyped(c, modifiers);
            case ADD_CONTACT, NEW_FRIENDS -> friends.charTyped(c, modifiers);
        };
    }

    /** Each page peels its own layers first; false (on the chat list) leaves the app. */
    @Override public boolean back() {
        switch (page) {
            // On the list, back is used only while it closes the menu; false lets the phone leave
            // the app.
            case LIST -> { return list.back(); }
            case CONVERSATION -> { if (!conversation.back()) leaveConversation(); }
            case CONTACTS -> { if (!contacts.back()) { contacts.close(); show(Page.LIST); } }
            case PROFILE -> { if (!profile.back()) leaveProfile(); }
            // Back from group creation discards the form.
            case GROUP_CREATE -> { create.close(); show(Page.LIST); }
            // Back from details returns to the conversation underneath without reopening it.
            case GROUP_DETAILS -> { if (!details.back()) { details.close(); page = Page.CONVERSATION; conversation.activate(); } }
            // The friend pages return to where they were opened from, the list or contacts, opened
            // fresh.
            case ADD_CONTACT, NEW_FRIENDS -> { friends.close(); show(friendsReturn); }
        }
        // Every page except the list reports back as used.
        return true;
    }
}
