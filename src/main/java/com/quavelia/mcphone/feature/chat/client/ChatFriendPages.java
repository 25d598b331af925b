/*
 * Runs two pages that share one state. The add-contact form sends a typed player name as a friend
 * request. The new-friends list shows incoming requests, and each row sends an accept or decline
 * answer. open(requests) picks the mode and clears the state. Each render asks the server for
 * conversations every 3 s, picks up any friend result the cache holds, draws the page and rebuilds
 * the click boxes that mouseClicked tests next. The back arrow does not navigate here; it sets a
 * flag the owner reads once through consumeBack.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;
import com.quavelia.mcphone.feature.chat.net.FriendRequest;
import com.quavelia.mcphone.feature.chat.net.FriendRequestPacket;
import com.quavelia.mcphone.feature.chat.net.FriendResponsePacket;
import com.quavelia.mcphone.feature.chat.net.FriendResultPacket;
import com.quavelia.mcphone.feature.chat.net.RequestConversationsPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Add contact (a player's name, sent as a friend request) and New friends (the requests others
 * sent, each accepted or declined).
 */
final class ChatFriendPages {
    /**
     * Name field for the add-contact form; mouse, key and character input reach it only when
     * requests is false.
     */
    private final ChatContactSearch name = new ChatContactSearch("mcphone.chat.friend.name_hint", 64);
    /**
     * True for the new-friends list, false for the add-contact form; only open sets it.
     */
    private boolean requests;
    /**
     * Set by a click on the back arrow and cleared by consumeBack, so the owner acts on each click
     * once.
     */
    private boolean pendingBack;
    /**
     * True from submit until render sees a friend result; it blocks a second request and greys the
     * send button.
     */
    private boolean waiting;
    /**
     * Time in ms of the last conversations request; close sets it to 0 so the next render asks at
     * once.
     */
    private long lastRequest;
    /**
     * Translation key of the last outcome, or empty to show the hint.
     */
    private String status = "";
    /**
     * Hit boxes from the last render; null until a page has been drawn, which mouseClicked checks.
     */
    private ChatLayout.Rect back, send;
    /**
     * Request rows drawn in the last render, with their button boxes; only these can be clicked.
     */
    private List<Row> rows = List.of();

    private record Row(FriendRequest request, ChatLayout.Rect accept, ChatLayout.Rect decline) {}

    void open(boolean requests) {
        // Closing first means a switch between the two modes never carries over the name, status
        // or rows.
        close();
        this.requests = requests;
        // Drops a result left from an earlier request so it is not shown as this page's status.
        ChatClientCache.consumeFriendResult();
    }

    void close() { name.reset(); pendingBack = waiting = false; status = ""; back = send = null; rows = List.of(); lastRequest = 0; }

    boolean consumeBack() { boolean out = pendingBack; pendingBack = false; return out; }

    void render(GuiGraphics g, int left, int top, int width, int height, int statusH, int navH, int mx, int my, Font font, float tick) {
        long now = System.currentTimeMillis();
        // Keeps the request list and the friends list fresh while the page is up; with lastRequest
        // at 0 the first frame asks.
        if (now - lastRequest >= 3000) { lastRequest = now; MCphoneNetwork.sendToServer(new RequestConversationsPacket()); }
        FriendResultPacket.Status result = ChatClientCache.consumeFriendResult();
        // A result ends the wait and becomes the status key. Only SENT clears the name, so a
        // refused name stays for editing.
        if (result != null) { waiting = false; status = result.key(); if (result == FriendResultPacket.Status.SENT) name.value(""); }
        // Content box: 4 px side margins, 2 px below the status bar and 2 px above the navigation
        // area.
        int x = left + 4, w = width - 8, y = top + statusH + 2, bottom = top + height - navH - 2;
        back = new ChatLayout.Rect(x, y, 12, 12);
        ChatUi.sizedIcon(g, ChatUi.Icon.BACK, x + 2.5F, y + 2.5F, 7, back.contains(mx, my) ? ChatUi.accent() : FontPalette.body());
        ChatUi.buttonText(g, font, Component.translatable(requests ? "mcphone.chat.contacts.new_friends" : "mcphone.chat.home_menu.add_contact").getString(),
                x + w / 2.0F, y + 6, 0.75F, FontPalette.title());
        y += 16;
        if (!requests) {
            name.render(g, font, new ChatLayout.Rect(x, y, w, 12), mx, my, tick);
            send = new ChatLayout.Rect(x, y + 16, w, 14);
            // The button is live only with a non-blank name and no request in flight; submit
            // checks the same again before sending.
            boolean ready = !waiting && !name.query().isBlank();
            ChatUi.glass(g, ChatGlass.Surface.BUTTON, x, send.y(), w, 14, ready && send.contains(mx, my));
            ChatUi.buttonText(g, font, Component.translatable(waiting ? "mcphone.chat.group.pending" : "mcphone.chat.friend.send").getString(),
                    x + w / 2.0F, send.y() + 7, 0.75F, ready ? FontPalette.title() : FontPalette.dim());
            // Shows the outcome's key if there is one, otherwise the add hint, cut to the page
            // width.
            ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable(status.isEmpty() ? "mcphone.chat.friend.add_hint" : status).getString(), w, 0.6F),
                    x, send.y() + 18, 0.6F, FontPalette.subtle());
            // The form ends here, so rows stays empty in this mode and mouseClicked finds no
            // request buttons.
            return;
        }
        List<FriendRequest> list = ChatClientCache.getRequests();
        List<Row> next = new ArrayList<>();
        if (list.isEmpty()) ChatUi.text(g, font, Component.translatable("mcphone.chat.friend.requests_empty").getString(), x + 3, y + 3, 0.75F, FontPalette.subtle());
        for (FriendRequest request : list) {
            // A row takes 22 px (a 20 px card and a 2 px gap). The loop stops once a row would
            // reach the last 10 px, which are kept for the status line at bottom - 8. Requests
            // past that point are neither drawn nor clickable.
            if (y + 22 > bottom - 10) break;
            ChatUi.glass(g, ChatGlass.Surface.CARD, x, y, w, 20, false);
            PlayerAvatar.draw(g, request.id(), x + 3, y + 4, 12);
            // Accept and decline are 30 px boxes at the right edge, with decline rightmost. For
            // example, w = 100 puts accept at x+36..x+66 and decline at x+68..x+98.
            Row row = new Row(request, new ChatLayout.Rect(x + w - 64, y + 4, 30, 12), new ChatLayout.Rect(x + w - 32, y + 4, 30, 12));
            // The name is cut to w - 86, leaving room for the avatar on the left and both buttons
            // on the right.
            ChatUi.label(g, font, ChatUi.truncate(font, request.name(), w - 86, 0.75F), x + 18, y + 10, 0.75F, FontPalette.title());
            button(g, font, row.accept(), "mcphone.chat.group.invite_accept", mx, my);
            button(g, font, row.decline(), "mcphone.chat.group.invite_decline", mx, my);
            next.add(row);
            y += 22;
        }
        // Rows are replaced only after the loop, so mouseClicked sees exactly the rows drawn this
        // frame.
        rows = List.copyOf(next);
        if (!status.isEmpty()) ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable(status).getString(), w, 0.6F), x, bottom - 8, 0.6F, FontPalette.subtle());
    }

    /**
     * Draws a button whose glass is highlighted while hovered, with its label cut to 2 px less
     * than the box width.
     */
    private static void button(GuiGraphics g, Font font, ChatLayout.Rect b, String key, int mx, int my) {
        ChatUi.glass(g, ChatGlass.Surface.BUTTON, b.x(), b.y(), b.width(), b.height(), b.contains(mx, my));
        ChatUi.buttonText(g, font, ChatUi.truncate(font, Component.translatable(key).getString(), b.width() - 2, 0.6F),
                b.x() + b.width() / 2.0F, b.y() + b.height() / 2.0F, 0.6F, ChatUi.accent());
    }

    boolean mouseClicked(double mx, double my, int button) {
        // On the form, the name field gets the click first, for any mouse button.
        if (!requests && name.mouseClicked(mx, my, button)) return true;
        if (button != 0) return false;
        if (back != null && back.contains(mx, my)) { pendingBack = true; return true; }
        if (!requests && send != null && send.contains(mx, my)) { submit(); return true; }
        // Accept is tested first; a click in either box answers that row's request.
        for (Row row : rows) {
            boolean accept = row.accept().contains(mx, my);
            if (accept || row.decline().contains(mx, my)) {
                // Answers by the requester's id, then asks for conversations so an accepted friend
                // appears.
                MCphoneNetwork.sendToServer(new FriendResponsePacket(row.request().id(), accept));
                MCphoneNetwork.sendToServer(new RequestConversationsPacket());
                status = accept ? "mcphone.chat.friend.accepted" : "mcphone.chat.friend.declined";
                // Emptying rows stops a second click from answering again before the next render
                // rebuilds them from the cache.
                rows = List.of();
                return true;
            }
        }
        // Any other left click counts as handled, even on empty space.
        return true;
    }

    private void submit() {
        // Surrounding whitespace is stripped, so a name of only spaces is ignored.
        String value = name.query().strip();
        if (waiting || value.isEmpty()) return;
        waiting = true;
        status = "";
        MCphoneNetwork.sendToServer(new FriendRequestPacket(value));
    }

    boolean keyPressed(int key, int scan, int modifiers) {
        // Enter or keypad Enter submits only while the name field has focus; any other key goes to
        // the field.
        if (!requests && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && name.focused()) { submit(); return true; }
        return !requests && name.keyPressed(key, scan, modifiers);
    }

    boolean charTyped(char c, int modifiers) { return !requests && name.charTyped(c, modifiers); }

    boolean mouseScrolled(double mx, double my, double amount) { return false; }
}
