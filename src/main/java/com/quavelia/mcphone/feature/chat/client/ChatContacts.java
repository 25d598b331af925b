/*
 * Drives the chat app's contacts screen, which lists friends or groups, filters them by a search
 * query and offers shortcuts to add contacts, new friends and group notices. Each render polls the
 * server on a timer, rebuilds the list sections only when the cached lists or the query change,
 * and records the hit rectangles that mouseClicked tests, so clicks depend on an earlier render.
 * Clicks never act directly: they store pending values that the owning screen drains through the
 * consume methods, each of which returns its value once. A notifications flag swaps the whole
 * screen for the group notices view until back() clears it.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;

/** Contact directory presentation for the chat app. */
public final class ChatContacts {
    /**
     * Targets the owning screen should switch to; set by clicks and handed out once through
     * consumeAction.
     */
    public enum Action { CHATS, ADD_CONTACT, NEW_FRIENDS, PROFILE }
    /**
     * Created lazily in open() and kept across later openings; render uses it without a null
     * check, so open() must run before the first render.
     */
    private ChatContactDirectory directory;
    private final ChatContactSearch search = new ChatContactSearch();
    private final ChatContactPane pane = new ChatContactPane();
    private final ChatNavigationBar navigation = new ChatNavigationBar();
    private final ChatGroupNotices notices = new ChatGroupNotices();
    /**
     * Last conversation and group lists used to build sections; render compares them by reference,
     * so setting either to null forces a rebuild.
     */
    private java.util.List<com.quavelia.mcphone.feature.chat.net.ConversationSummary> source;
    private java.util.List<com.quavelia.mcphone.feature.chat.group.GroupSummary> groupSource;
    private java.util.List<ChatContactDirectory.Section> sections = java.util.List.of();
    private String query = ""; private boolean groups; private boolean notifications;
    /**
     * lastRequest holds the millisecond time of the last poll. The rectangles stay null until a
     * render sets them and are cleared by close(), so early clicks fall past their null checks.
     */
    private long lastRequest; private ChatLayout.Rect add, newFriends, groupNotices, friendsTab, groupsTab;
    private Action pendingAction; private java.util.UUID pendingPeer; private java.util.UUID pendingGroup; private java.util.UUID pendingProfile;

    /**
     * Runs close() first to drop all pending and cached state; lastRequest is set to zero so the
     * first render polls at once.
     */
    public void open() { close(); search.reset(); groups = false; lastRequest = 0; if (directory == null) directory = new ChatContactDirectory(); }
    public void close() { search.close(); pane.close(); navigation.clear(); source = null; query = ""; sections = java.util.List.of(); groupsTab = friendsTab = groupNotices = newFriends = add = null; pendingAction = null; pendingProfile = pendingGroup = pendingPeer = null; groupSource = null; notifications = false; notices.close(); }
    public Action consumeAction() { var out = pendingAction; pendingAction = null; return out; }

    /** Returns and clears a profile requested by clicking a contact avatar. */
    public java.util.UUID consumeProfileRequest() { var out = pendingProfile; pendingProfile = null; return out; }

    /** Returns and clears a contact selected by the user. */
    public java.util.UUID consumeOpenRequest() { var out = pendingPeer; pendingPeer = null; return out; }
    /**
     * Group counterpart of consumeOpenRequest, filled by clicks while the groups tab is active.
     */
    public java.util.UUID consumeGroupOpenRequest() { var out = pendingGroup; pendingGroup = null; return out; }

    /**
     * Returns false outside the notices view so the caller can handle back itself.
     */
    public boolean back() { if (!notifications) return false; notifications = false; add = null; notices.close(); return true; }
    public boolean keyPressed(int key, int scan, int modifiers) { return search.keyPressed(key, scan, modifiers); }
    public boolean charTyped(char c, int modifiers) { return search.charTyped(c, modifiers); }
    /**
     * Scrolling goes only to whichever view is showing.
     */
    public boolean mouseScrolled(double mx, double my, double amount) { return notifications ? notices.mouseScrolled(mx, my, amount) : pane.mouseScrolled(mx, my, amount); }

    public void render(net.minecraft.client.gui.GuiGraphics g, int phoneLeft, int phoneTop,
            int w, int h, int statusH, int navH, int mx, int my, net.minecraft.client.gui.Font font, float tick) {
        long now = System.currentTimeMillis();
        // Notices are requested every frame, while the conversation and group directory requests
        // are throttled to one per 3000 ms: with lastRequest at 10000, a frame at 12999 skips and
        // one at 13000 sends.
        GroupTransport.notices();
        if (now - lastRequest >= 3000) { lastRequest = now; MCphoneNetwork.sendToServer(new com.quavelia.mcphone.feature.chat.net.RequestConversationsPacket()); GroupTransport.directory(); }
        int x = phoneLeft + 4, cw = w - 8, y = phoneTop + statusH + 2;
        // Reserves 18 pixels above the phone's navigation area for the chat navigation bar drawn
        // last.
        int bottomY = phoneTop + h - navH - 18;
        title(g, font, notifications ? "mcphone.chat.contacts.group_notices" : "mcphone.chat.layout.contacts", x, y, cw);
        // The notices view starts its list 14 pixels below the title, clamps the height at zero
        // and returns early, so nothing below is drawn.
        if (notifications) { add = null; int listY = y + 12 + 2; notices.render(g, font, new ChatLayout.Rect(x, listY, cw, Math.max(0, phoneTop + h - navH - listY - 3)), mx, my); return; }
        // The 9-pixel icon is centred inside the 12-pixel button: (12 - 9) / 2 = 1.5.
        add = new ChatLayout.Rect(x + cw - 12, y, 12, 12); ChatUi.sizedIcon(g, ChatUi.Icon.ADD_CONTACT, add.x() + (add.width() - 9) / 2F, y + 1.5F, 9, add.contains(mx, my) ? ChatUi.accent() : com.quavelia.mcphone.core.client.FontPalette.body()); y += 14;
        search.render(g, font, new ChatLayout.Rect(x, y, cw, 12), mx, my, tick); y += 14;
        newFriends = new ChatLayout.Rect(x, y, cw, 14); shortcut(g, font, newFriends, "mcphone.chat.contacts.new_friends", mx, my); y += 15;
        groupNotices = new ChatLayout.Rect(x, y, cw, 14); shortcut(g, font, groupNotices, "mcphone.chat.contacts.group_notices", mx, my); y += 17;
        // The right tab takes cw - cw / 2 so odd widths lose no pixel: a width of 101 gives tabs
        // of 50 and 51.
        friendsTab = new ChatLayout.Rect(x, y, cw / 2, 12); groupsTab = new ChatLayout.Rect(x + cw / 2, y, cw - cw / 2, 12);
        category(g, font, friendsTab, "mcphone.chat.contacts.friends", !groups); category(g, font, groupsTab, "mcphone.chat.contacts.groups", groups); y += 14;
        var next = ChatClientCache.getConversations();
        var nextGroups = GroupClientCache.groups(); String nextQuery = search.query();
        // The scroll position resets only when the query changes, not when a poll refreshes the
        // cached lists.
        if (source != next || groupSource != nextGroups || !query.equals(nextQuery)) { if (!query.equals(nextQuery)) pane.reset(); source = next; groupSource = nextGroups; query = nextQuery;
            // Groups carry no presence, so their rows are built with online set to false.
            sections = directory.sections(groups
                ? nextGroups.stream().map(c -> new ChatContactDirectory.Contact(c.id(), c.name(), false)).toList()
                : next.stream().map(c -> new ChatContactDirectory.Contact(c.id(), c.name(), c.online())).toList(), query); }
        // The empty message depends on the tab and on whether the query is blank after stripping
        // whitespace.
        pane.render(g, font, sections, new ChatLayout.Rect(x, y, cw, Math.max(0, bottomY - y - 2)), mx, my,
            groups ? query.strip().isEmpty() ? "mcphone.chat.contacts.groups_empty" : "mcphone.chat.contacts.search_empty"
                   : query.strip().isEmpty() ? "mcphone.chat.contacts.friends_empty" : "mcphone.chat.contacts.search_empty",
            groups ? ChatContacts::groupRow : ChatContactPane::renderContact);
        navigation.render(g, font, x, bottomY, cw, ChatNavigationBar.Page.CONTACTS);
    }

    /**
     * Checks run in order: the notices view takes every click, then the search field sees any
     * button, and only left clicks reach the rest.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (notifications) return notices.click(mx, my, button);
        if (search.mouseClicked(mx, my, button)) return true;
        if (button != 0) return false;
        if (add != null && add.contains(mx, my)) pendingAction = Action.ADD_CONTACT;
        else if (newFriends != null && newFriends.contains(mx, my)) pendingAction = Action.NEW_FRIENDS;
        else if (groupNotices != null && groupNotices.contains(mx, my)) { notifications = true; add = null; search.close(); navigation.clear(); notices.open(); }
        else if (friendsTab != null && friendsTab.contains(mx, my)) setGroups(false);
        else if (groupsTab != null && groupsTab.contains(mx, my)) setGroups(true);
        else if (navigation.click(mx, my, button) == ChatNavigationBar.Page.CHATS) pendingAction = Action.CHATS;
        else if (navigation.click(mx, my, button) == ChatNavigationBar.Page.PROFILE) pendingAction = Action.PROFILE;
        else if (!groups && pane.avatarAt(mx, my, button) != null) pendingProfile = pane.avatarAt(mx, my, button);
        else if (groups) pendingGroup = pane.click(mx, my, button);
        else pendingPeer = pane.click(mx, my, button);
        // Any left click is reported as handled, even one that hit nothing.
        return true;
    }

    /**
     * Clearing source makes the next render rebuild sections for the new tab; choosing the current
     * tab does nothing.
     */
    private void setGroups(boolean value) { if (groups == value) return; groups = value; source = null; pane.reset(); }
    private static void groupRow(net.minecraft.client.gui.GuiGraphics g, net.minecraft.client.gui.Font font, ChatContactDirectory.Contact contact,
            int x, int y, int width, int height, boolean hot) {
        // Rows whose group is missing from the cache are left blank.
        var room = GroupClientCache.summary(contact.id()); if (room == null) return;
        ChatUi.glass(g, ChatGlass.Surface.CARD, x, y, width, height - 1, hot);
        var row = ChatContactRow.layout(x, y, width, height, false);
        ChatLayout.Rect avatarRect = row.avatar();
        ChatGroupAvatar.draw(g, room, avatarRect.x(), avatarRect.y(), avatarRect.width());
        ChatUi.label(g, font, ChatUi.truncate(font, contact.name(), row.textWidth(), .75f), row.textX(), row.nameCenterY(), .75f, com.quavelia.mcphone.core.client.FontPalette.title());
        // The second line shows the member count through a translated string.
        ChatUi.label(g, font, ChatUi.truncate(font, net.minecraft.network.chat.Component.translatable("mcphone.chat.group.members", room.memberCount()).getString(), row.textWidth(), .6f), row.textX(), row.statusCenterY(), .6f, com.quavelia.mcphone.core.client.FontPalette.subtle());
    }

    /**
     * Centres the title; the width less 28 keeps the text clear of the add button at the right
     * edge.
     */
    private static void title(net.minecraft.client.gui.GuiGraphics g, net.minecraft.client.gui.Font font, String key, int x, int y, int width) {
        ChatUi.buttonText(g, font, ChatUi.truncate(font, net.minecraft.network.chat.Component.translatable(key).getString(), width - 28, .75f), x + width / 2F, y + 6F, .75f, com.quavelia.mcphone.core.client.FontPalette.title());
    }

    private static void shortcut(net.minecraft.client.gui.GuiGraphics g, net.minecraft.client.gui.Font font, ChatLayout.Rect r, String key, int mx, int my) {
        ChatUi.glass(g, ChatGlass.Surface.CARD, r.x(), r.y(), r.width(), r.height(), r.contains(mx, my));
        String label = net.minecraft.network.chat.Component.translatable(key).getString();
        // Only the group notices shortcut gets a count suffix, added while invitations are
        // waiting: three invitations append " (3)".
        if (key.equals("mcphone.chat.contacts.group_notices") && !GroupClientCache.invitations().isEmpty()) label += " (" + GroupClientCache.invitations().size() + ")";
        // The label is cut to the width less 15 so it stops short of the forward arrow drawn 5
        // pixels from the right edge.
        ChatUi.label(g, font, ChatUi.truncate(font, label, r.width() - 15, .75f), r.x() + 3, r.y() + r.height() / 2F, .75f, com.quavelia.mcphone.core.client.FontPalette.body());
        ChatUi.forwardIcon(g, r.x() + r.width() - 5, r.y() + r.height() / 2F, 6, com.quavelia.mcphone.core.client.FontPalette.dim());
    }

    private static void category(net.minecraft.client.gui.GuiGraphics g, net.minecraft.client.gui.Font font, ChatLayout.Rect r, String key, boolean active) {
        int color = active ? ChatUi.accent() : com.quavelia.mcphone.core.client.FontPalette.subtle();
        String text = ChatUi.truncate(font, net.minecraft.network.chat.Component.translatable(key).getString(), r.width() - 4, .75f);
        ChatUi.buttonText(g, font, text, r.x() + r.width() / 2F, r.y() + 5, .75f, color);
        // The active tab gets a 1-pixel underline on its bottom row, inset 3 pixels on each side.
        if (active) g.fill(r.x() + 3, r.y() + 11, r.x() + r.width() - 3, r.y() + 12, color);
    }
}
