/*
 * Builds the chat home page: a merged, scrollable list of direct conversations and groups, a "+"
 * menu and the bottom navigation bar. render asks the server for conversations and the group
 * directory at most every 3 s. Each frame it rebuilds the entries from the client caches, clamps
 * the scroll offset and records the boxes that the mouse handlers test. Clicks do not switch pages
 * themselves; they leave a pending Action or Open that the app takes once through consumeAction or
 * consumeOpen.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.core.client.PhoneToast;
import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.group.GroupMessage;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;
import com.quavelia.mcphone.feature.chat.net.ConversationSummary;
import com.quavelia.mcphone.feature.chat.net.RequestConversationsPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The chat list: direct conversations and groups, newest first, with the "+" menu and the navigation bar. */
final class ChatHomeList {
    /**
     * Pages the app switches to on a click here.
     */
    enum Action { CONTACTS, PROFILE, CREATE_GROUP, ADD_CONTACT }

    /** A conversation to open: a friend or, with group set, a group. */
    record Open(UUID id, boolean group) {}

    /** One row of the list, direct or group. */
    record Entry(UUID id, boolean group, String name, ChatMessage last, String sender, int unread, GroupSummary room) {
        /**
         * An entry with no message gets time 0, so it sorts after every entry that has one.
         */
        long time() { return last == null ? 0L : last.time(); }
    }

    /**
     * Row pitch in px, including a 1 px gap; drawing, hit testing and scrolling all use it.
     */
    static final int ROW = 24;
    private final ChatHomeMenu menu = new ChatHomeMenu();
    private final ChatNavigationBar navigation = new ChatNavigationBar();
    /**
     * Set by render; null until the first frame, which the mouse handlers check.
     */
    private ChatLayout.Rect plus, area;
    /**
     * Entries as last drawn; a clicked row index is looked up in this list.
     */
    private List<Entry> shown = List.of();
    /**
     * Pixels scrolled down from the top; 0 is the top.
     */
    private int offset;
    private long lastRequest;
    private Action pending;
    private Open pendingOpen;

    /**
     * Resetting lastRequest makes the first render ask the server at once.
     */
    void open() { close(); lastRequest = 0; }

    void close() { menu.dismiss(); navigation.clear(); plus = area = null; shown = List.of(); pending = null; pendingOpen = null; offset = 0; }

    Action consumeAction() { Action out = pending; pending = null; return out; }

    Open consumeOpen() { Open out = pendingOpen; pendingOpen = null; return out; }

    /**
     * Back on the list is spent on closing the "+" menu; the result tells the app whether it was
     * used.
     */
    boolean back() { return menu.dismiss(); }

    /** Friends and groups merged, the newest last message first. */
    static List<Entry> entries(List<ConversationSummary> friends, List<GroupSummary> groups) {
        List<Entry> out = new ArrayList<>();
        // Direct entries have no sender prefix and no group summary.
        for (ConversationSummary c : friends) out.add(new Entry(c.id(), false, c.name(), c.last().orElse(null), "", c.unread(), null));
        // Group entries keep their summary for the avatar and take the last message's sender name
        // for the preview.
        for (GroupSummary s : groups) out.add(new Entry(s.id(), true, s.name(), s.last().map(GroupMessage::message).orElse(null),
                s.last().map(GroupMessage::senderName).orElse(""), s.unread(), s));
        // Newest first, with ties broken by name. For example, two entries without messages both
        // have time 0 and sort by name at the end.
        out.sort(Comparator.comparingLong(Entry::time).reversed().thenComparing(Entry::name));
        return out;
    }

    void render(GuiGraphics g, int left, int top, int width, int height, int statusH, int navH, int mx, int my, Font font) {
        long now = System.currentTimeMillis();
        // Polls conversations and the group directory together, every 3 s at most.
        if (now - lastRequest >= 3000) {
            lastRequest = now;
            MCphoneNetwork.sendToServer(new RequestConversationsPacket());
            GroupTransport.directory();
        }
        // bottomY is where the navigation bar is drawn, 18 px above the reserved navigation
        // height.
        int x = left + 4, w = width - 8, y = top + statusH + 2, bottomY = top + height - navH - 18;
        ChatUi.buttonText(g, font, Component.translatable("mcphone.chat.layout.chats").getString(), x + w / 2.0F, y + 6, 0.75F, FontPalette.title());
        plus = new ChatLayout.Rect(x + w - 12, y, 12, 12);
        ChatUi.sizedIcon(g, ChatUi.Icon.ADD, plus.x() + 2, y + 2, 8, plus.contains(mx, my) || menu.isOpen() ? ChatUi.accent() : FontPalette.body());
        y += 15;
        // The height is clamped at 0, so a very short screen gives an empty area rather than a
        // negative one.
        area = new ChatLayout.Rect(x, y, w, Math.max(0, bottomY - y - 2));
        shown = entries(ChatClientCache.getConversations(), GroupClientCache.groups());
        // Maximum scroll is total row height minus visible height. For example, 5 entries (120 px)
        // in a 100 px area allow an offset up to 20. If the list fits, the maximum is negative and
        // the outer max gives 0. This also pulls the offset back when the list shrinks.
        offset = Math.max(0, Math.min(offset, shown.size() * ROW - area.height()));
        if (shown.isEmpty()) ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable("mcphone.chat.list.empty").getString(), w - 6, 0.75F),
                x + 3, y + 3, 0.75F, FontPalette.subtle());
        // The scissor clips rows that are partly scrolled out. The finally block turns it off even
        // if drawing a row throws.
        GuiUtil.enableScissor(g, area.x(), area.y(), area.x() + area.width(), area.y() + area.height());
        try {
            for (int i = 0; i < shown.size(); i++) {
                int rowY = area.y() + i * ROW - offset;
                // Rows wholly above the area are skipped, and the loop stops at the first row
                // starting below it.
                if (rowY + ROW <= area.y()) continue;
                if (rowY >= area.y() + area.height()) break;
                // A row is highlighted only while the pointer is inside the area and within that
                // row's band.
                row(g, font, shown.get(i), x, rowY, w, area.contains(mx, my) && my >= rowY && my < rowY + ROW);
            }
        } finally {
            GuiUtil.disableScissor(g);
        }
        navigation.render(g, font, x, bottomY, w, ChatNavigationBar.Page.CHATS);
        // The menu is drawn last so it covers the list and the navigation bar; it is anchored to
        // the bottom-right corner of "+".
        menu.render(g, font, left, top + statusH, width, height - statusH - navH, plus.x() + plus.width(), plus.y() + plus.height(), mx, my);
    }

    private static void row(GuiGraphics g, Font font, Entry e, int x, int y, int w, boolean hot) {
        ChatUi.glass(g, ChatGlass.Surface.CARD, x, y, w, ROW - 1, hot);
        if (e.group()) ChatGroupAvatar.draw(g, e.room(), x + 3, y + 5, 12);
        else PlayerAvatar.draw(g, e.id(), x + 3, y + 5, 12);
        // Badge width is the count's text width at 0.6 scale plus 4 px. With no unread messages it
        // is 0 and the name gets the full width.
        int badge = e.unread() > 0 ? ChatUi.width(font, unread(e.unread()), 0.6F) + 4 : 0;
        ChatUi.label(g, font, ChatUi.truncate(font, e.name(), w - 22 - badge, 0.75F), x + 18, y + 8, 0.75F, FontPalette.title());
        String preview = e.last() == null ? Component.translatable("mcphone.chat.list.no_messages").getString()
                : (e.sender().isEmpty() ? "" : e.sender() + ": ") + PhoneToast.preview(e.last());
        ChatUi.label(g, font, ChatUi.truncate(font, preview, w - 22, 0.6F), x + 18, y + 16, 0.6F, FontPalette.subtle());
        if (badge > 0) {
            // Red badge placed 3 px in from the right edge, with the count centred in it.
            g.fill(x + w - 3 - badge, y + 4, x + w - 3, y + 11, 0xFFE04040);
            ChatUi.buttonText(g, font, unread(e.unread()), x + w - 3 - badge / 2.0F, y + 7.5F, 0.6F, 0xFFFFFFFF);
        }
    }

    /**
     * Counts above 99 show as "99+"; for example, 150 gives "99+".
     */
    private static String unread(int count) { return count > 99 ? "99+" : String.valueOf(count); }

    boolean mouseClicked(double mx, double my, int button) {
        // While the menu is open it takes every click, of any button. A chosen item other than
        // CREATE_GROUP becomes ADD_CONTACT.
        if (menu.isOpen()) {
            ChatHomeMenu.Action action = menu.choose(mx, my, button);
            if (action != null) pending = action == ChatHomeMenu.Action.CREATE_GROUP ? Action.CREATE_GROUP : Action.ADD_CONTACT;
            return true;
        }
        if (button != 0) return false;
        // The menu opens anchored to the bottom-right corner of "+".
        if (plus != null && plus.contains(mx, my)) { menu.open(plus.x() + plus.width(), plus.y() + plus.height()); return true; }
        ChatNavigationBar.Page nav = navigation.click(mx, my, button);
        if (nav == ChatNavigationBar.Page.CONTACTS) pending = Action.CONTACTS;
        else if (nav == ChatNavigationBar.Page.PROFILE) pending = Action.PROFILE;
        else if (area != null && area.contains(mx, my)) {
            // Row index is the click's depth in the area plus the offset, divided by the row
            // pitch. For example, offset 30 and a click 20 px below the top give (20 + 30) / 24 =
            // 2. Clicks below the last row fail the size check.
            int i = (int) (my - area.y() + offset) / ROW;
            if (i < shown.size()) pendingOpen = new Open(shown.get(i).id(), shown.get(i).group());
        }
        return true;
    }

    boolean mouseScrolled(double mx, double my, double amount) {
        if (area == null || !area.contains(mx, my) || amount == 0) return false;
        // Each wheel step moves half a row (12 px); a positive amount scrolls up. The offset is
        // clamped to between 0 and the list's overflow.
        offset = Math.max(0, Math.min(Math.max(0, shown.size() * ROW - area.height()), offset + (amount > 0 ? -ROW / 2 : ROW / 2)));
        return true;
    }
}
