/*
 * Shows the client's pending group invitations as a scrollable list of cards with accept and
 * decline buttons, and sends one response at a time. A click registers a random request id with
 * GroupClientCache and sends a RespondInvitation command through the send consumer. Each render
 * first polls the cache for that request's result or a 15-second timeout, then draws the rows and
 * a bottom hint reporting pending, result, error or default text. While a request is pending,
 * clicks and scrolling are swallowed and buttons are dimmed. close cancels any tracked request and
 * resets all state.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.feature.chat.group.GroupInviteNotice;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;
import com.quavelia.mcphone.feature.chat.group.net.GroupReply;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Scrollable inbox and responder for pending group invitations. */
final class ChatGroupNotices {
    static final int ROW_HEIGHT = 34;
    /**
     * Sends commands; the no-argument constructor uses GroupTransport::send, and the other accepts
     * any consumer in its place.
     */
    private final Consumer<GroupCommand> send;
    private ChatLayout.Rect area;
    record Row(GroupInviteNotice invitation, ChatLayout.Rect bounds,
            ChatLayout.Rect accept, ChatLayout.Rect decline) {}
    /**
     * Rows from the last render, used by click to find the button under the pointer.
     */
    private List<Row> hits = List.of();
    private int scroll;
    /**
     * Id of the in-flight response, or null when none is pending; it also gates clicks, scrolling
     * and button styling.
     */
    private UUID request;
    private UUID group;
    private boolean accepting;
    private long started;
    /**
     * Translation key shown in the hint after a response finishes; empty means no result to show.
     */
    private String status = "";
    ChatGroupNotices() { this(GroupTransport::send); }
    ChatGroupNotices(Consumer<GroupCommand> send) { this.send = send; }
    void open() { close(); }
    void close() {
        if (request != null) GroupClientCache.cancel(request);
        group = null; request = null; area = null; hits = List.of(); scroll = 0; status = "";
    }
    /** Returns visible response rows after applying and clamping scroll. */
    static List<Row> layout(List<GroupInviteNotice> invitations,
            ChatLayout.Rect area, int offset) {
        // The first row is clamped so the last screen stays full: 5 invitations with 2 visible
        // rows allow offsets 0 to 3.
        int visible = Math.max(0, area.height() / ROW_HEIGHT);
        int first = Math.max(0, Math.min(offset,
                Math.max(0, invitations.size() - visible)));
        // Each button gets half the width left after 26 pixels, clamped to 8 to 23; a width of 100
        // gives 37, capped to 23.
        int buttonWidth = Math.min(23, Math.max(8, (area.width() - 26) / 2));
        ArrayList<Row> rows = new ArrayList<>();
        for (int i = first; i < invitations.size() && i < first + visible; i++) {
            int y = area.y() + (i - first) * ROW_HEIGHT;
            ChatLayout.Rect bounds = new ChatLayout.Rect(
                    area.x(), y, area.width(), ROW_HEIGHT - 2);
            // Decline sits 3 pixels from the right edge and accept 2 pixels to its left; at width
            // 100 they start 49 and 74 pixels in.
            rows.add(new Row(invitations.get(i), bounds,
                    new ChatLayout.Rect(area.x() + area.width() - buttonWidth * 2 - 5,
                            y + 17, buttonWidth, 12),
                    new ChatLayout.Rect(area.x() + area.width() - buttonWidth - 3,
                            y + 17, buttonWidth, 12)));
        }
        return List.copyOf(rows);
    }
    private void pollResult() {
        if (request == null) return;
        GroupReply.Result result = GroupClientCache.consume(request);
        // Only a result for the group this request answered ends it; success picks the accepted or
        // declined key from accepting.
        if (result != null && group.equals(result.group())) {
            status = result.status() == GroupStatus.OK
                    ? (accepting ? "mcphone.chat.group.invite_accepted"
                    : "mcphone.chat.group.invite_declined")
                    : result.status().key();
            group = null; request = null;
        } else if (System.currentTimeMillis() - started > 15_000L) {
            GroupClientCache.cancel(request); group = null; request = null;
            status = "mcphone.chat.group.timeout";
        }
    }
    void render(GuiGraphics g, Font font, ChatLayout.Rect bounds, int mx, int my) {
        // Polling before drawing lets the hint show this frame's outcome.
        pollResult();
        // The bottom 20 pixels are kept for the hint text below the rows.
        area = new ChatLayout.Rect(bounds.x(), bounds.y(),
                bounds.width(), Math.max(0, bounds.height() - 20));
        List<GroupInviteNotice> invitations = GroupClientCache.invitations();
        int visible = area.height() / ROW_HEIGHT;
        scroll = Math.max(0, Math.min(scroll,
                Math.max(0, invitations.size() - visible)));
        hits = layout(invitations, area, scroll);
        GroupStatus error = GroupClientCache.noticesError();
        // An empty list shows the error if any, else empty or loading depending on whether notices
        // have arrived.
        if (invitations.isEmpty()) {
            String key = error != null ? error.key()
                    : (GroupClientCache.noticesLoaded()
                    ? "mcphone.chat.contacts.group_notices_empty"
                    : "mcphone.chat.group.loading");
            ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable(key)
                    .getString(), area.width() - 6, 0.75F),
                    area.x() + 3, area.y() + 3, 0.75F, FontPalette.subtle());
        }
        for (Row row : hits) {
            ChatLayout.Rect b = row.bounds();
            GroupInviteNotice invitation = row.invitation();
            ChatUi.glass(g, ChatGlass.Surface.CARD, b.x(), b.y(),
                    b.width(), b.height(), false);
            ChatUi.text(g, font, ChatUi.truncate(font, invitation.name(), b.width() - 6, 0.75F),
                    b.x() + 3, b.y() + 3, 0.75F, FontPalette.title());
            PlayerAvatar.draw(g, invitation.inviter().id(), b.x() + 3, b.y() + 16, 12);
            // The name starts 18 pixels in after the avatar and stops 3 pixels before the accept
            // button.
            ChatUi.text(g, font, ChatUi.truncate(font, invitation.inviter().name(),
                    Math.max(0, row.accept().x() - b.x() - 21), 0.60F),
                    b.x() + 18, b.y() + 19, 0.60F, FontPalette.subtle());
            button(g, font, row.accept(), "mcphone.chat.group.invite_accept", mx, my);
            button(g, font, row.decline(), "mcphone.chat.group.invite_decline", mx, my);
        }
        // Hint priority is pending, then the last result, then a cache error, then the default
        // hint.
        String hint = request != null ? "mcphone.chat.group.pending"
                : (!status.isEmpty() ? status : error != null ? error.key()
                : "mcphone.chat.group.invite_notice_hint");
        int y = bounds.y() + bounds.height() - 17;
        // Lines are wrapped to the full width and drawn from 17 pixels above the bottom, stopping
        // at the first line that would pass the bottom edge.
        for (FormattedCharSequence line : font.split(Component.translatable(hint),
                ChatLayout.unscaledWidth(bounds.width(), 0.60F))) {
            if (y + ChatUi.lineHeight(font, 0.60F) > bounds.y() + bounds.height()) break;
            ChatUi.text(g, font, line, bounds.x(), y, 0.60F, FontPalette.subtle());
            y += ChatUi.lineHeight(font, 0.60F) + 1;
        }
    }
    private void button(GuiGraphics g, Font font, ChatLayout.Rect b,
            String key, int mx, int my) {
        // Hover highlight and accent color apply only while no response is pending.
        ChatUi.glass(g, ChatGlass.Surface.BUTTON, b.x(), b.y(),
                b.width(), b.height(), request == null && b.contains(mx, my));
        ChatUi.buttonText(g, font,
                ChatUi.truncate(font, Component.translatable(key).getString(), b.width() - 2, 0.6F),
                b.x() + b.width() / 2.0F, b.y() + b.height() / 2.0F, 0.6F,
                request == null ? ChatUi.accent() : FontPalette.dim());
    }
    /**
     * Always returns true, so every click is consumed, even one that hits nothing.
     */
    boolean click(double mx, double my, int button) {
        if (button != 0 || request != null) return true;
        for (Row row : hits) {
            if (row.accept().contains(mx, my) || row.decline().contains(mx, my)) {
                // The row may be from an earlier frame, so the invitation is checked again; if it
                // is gone, clearing hits blocks further clicks until the next render.
                if (GroupClientCache.invitations().stream().noneMatch(
                        i -> i.id().equals(row.invitation().id()))) {
                    status = GroupStatus.INVITATION_GONE.key(); hits = List.of();
                    return true;
                }
                request = UUID.randomUUID(); group = row.invitation().group();
                accepting = row.accept().contains(mx, my);
                started = System.currentTimeMillis(); status = "";
                // The request is registered before sending, so pollResult can consume its result
                // later.
                GroupClientCache.track(request);
                send.accept(new GroupCommand.RespondInvitation(
                        request, group, row.invitation().id(), accepting));
                return true;
            }
        }
        return true;
    }
    boolean mouseScrolled(double mx, double my, double amount) {
        // While a request is pending, scrolling inside the list is consumed without moving it.
        if (area == null || !area.contains(mx, my) || amount == 0) return false;
        if (request != null) return true;
        int old = scroll;
        scroll = Math.max(0, Math.min(Math.max(0, GroupClientCache.invitations()
                .size() - area.height() / ROW_HEIGHT), scroll + (amount > 0 ? -1 : 1)));
        // Clearing hits stops clicks landing on rows at their old positions until the next render.
        if (old != scroll) hits = List.of();
        return old != scroll;
    }
}
