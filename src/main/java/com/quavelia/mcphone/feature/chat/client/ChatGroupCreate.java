/*
 * Runs the create-group screen: a name field, a friend search and a selectable contact list built
 * from the cached conversation list. Confirming assigns a random request id, registers it with
 * GroupClientCache.track, and sends a GroupCommand.Create. Each render polls the cache for the
 * reply or gives up after 15 seconds. While a request is pending, keys, clicks and scrolling are
 * swallowed. A successful reply leaves the new group id for consumeCreated.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;
import com.quavelia.mcphone.feature.chat.group.net.GroupReply;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;
import com.quavelia.mcphone.feature.chat.net.ConversationSummary;
import com.quavelia.mcphone.feature.chat.net.RequestConversationsPacket;
import com.quavelia.mcphone.util.TextSanitizer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Ticket-backed group construction flow with a nested friend selector. */
public final class ChatGroupCreate {
    /**
     * Sends the Create command and supplies the fallback group name. Both can be replaced through
     * the package-private constructor.
     */
    private final Consumer<GroupCommand.Create> send; private final Supplier<String> defaultName;
    private final ChatContactSearch name = new ChatContactSearch("mcphone.chat.group.name_hint", 32);
    private final ChatContactSearch search = new ChatContactSearch();
    private final ChatContactPane pane = new ChatContactPane();
    private ChatContactDirectory directory;
    /**
     * A LinkedHashSet keeps members in the order they were clicked, and that order is the member
     * list sent in Create. source is compared by identity to detect a new conversation list.
     */
    private final Set<UUID> selected = new LinkedHashSet<>(); private List<ConversationSummary> source; private String query = "", status = "";
    /**
     * request is non-null only while a Create reply is outstanding. created holds the new group id
     * until it is consumed. requestedAt is the start time for the timeout.
     */
    private List<ChatContactDirectory.Section> sections = List.of(); private ChatLayout.Rect confirm; private UUID request, created; private long requestedAt;
    public ChatGroupCreate() {
        this(GroupTransport::send, () -> Component.translatable("mcphone.chat.group.default_name").getString());
    }

    /** Takes the command sender and default group name supplier explicitly. */
    ChatGroupCreate(Consumer<GroupCommand.Create> send,
                    Supplier<String> defaultName) {
        this.send = Objects.requireNonNull(send); this.defaultName = Objects.requireNonNull(defaultName);
    }

    /**
     * Calls close first, so any outstanding request is cancelled. The directory is created once
     * and reused across opens.
     */
    public void open() { close(); name.reset(); search.reset(); selected.clear(); status = ""; query = ""; source = null;
        if (directory == null) directory = new ChatContactDirectory();
        MCphoneNetwork.sendToServer(new RequestConversationsPacket()); }

    /**
     * Cancels the outstanding ticket in the cache so a late reply is not kept.
     */
    public void close() { if (request != null) GroupClientCache.cancel(request); created = null; request = null; confirm = null;
        selected.clear(); name.close(); search.close(); pane.close(); }

    /**
     * Hands out the created group id once and then returns null.
     */
    public UUID consumeCreated() { UUID id = created; created = null; return id; }

    private void pollResult() {
        // Checks the cache each time render runs. OK stores the group id and any other status
        // shows its key. With no reply after 15000 ms, the ticket is cancelled and a timeout is
        // shown.
        if (request == null) return; GroupReply.Result result = GroupClientCache.consume(request);
        if (result != null) { if (result.status() == GroupStatus.OK) created = result.group(); else status = result.status().key(); request = null; return; }
        if (System.currentTimeMillis() - requestedAt > 15_000L) { GroupClientCache.cancel(request); request = null; status = "mcphone.chat.group.timeout"; }
    }

    public void render(GuiGraphics g, int left, int top, int width, int height, int statusH, int navH,
                       int mx, int my, Font font, float tick) {
        pollResult(); int x = left + 4, w = width - 8; int y = top + statusH + 2;
        ChatUi.buttonText(g, font, Component.translatable("mcphone.chat.home_menu.create_group").getString(),
                x + w / 2F, y + 6, .75F, FontPalette.title()); y += 14;
        name.render(g, font, new ChatLayout.Rect(x, y, w, 12), mx, my, tick); y += 14;
        search.render(g, font, new ChatLayout.Rect(x, y, w, 12), mx, my, tick); y += 14;
        List<ConversationSummary> next = ChatClientCache.getConversations(); String nextQuery = search.query();
        // Sections are rebuilt only for a new list or a changed query. The pane scroll resets only
        // when the query changes. Selected ids that are no longer in the list are dropped.
        if (source != next || !query.equals(nextQuery)) {
            if (!query.equals(nextQuery)) pane.reset(); source = next; query = nextQuery;
            selected.removeIf(id -> next.stream().noneMatch(c -> c.id().equals(id)));
            sections = directory.sections(next.stream().map(c -> new ChatContactDirectory.Contact(c.id(), c.name(), c.online())).toList(), query);
        }
        // The confirm button takes the bottom 14 pixels. The pane stops 29 pixels above the bottom
        // to leave room for the hint line at bottom - 25.
        int bottom = top + height - navH - 2; confirm = new ChatLayout.Rect(x, bottom - 14, w, 14);
        pane.render(g, font, sections, new ChatLayout.Rect(x, y, w, Math.max(0, bottom - y - 29)), mx, my,
            query.isBlank() ? "mcphone.chat.contacts.friends_empty" : "mcphone.chat.contacts.search_empty", this::row);
        // A status message takes priority over the selection hint. With no status, the hint is a
        // prompt when nothing is selected and a count otherwise.
        String hint = status.isEmpty() ? selected.isEmpty() ? Component.translatable("mcphone.chat.group.select_members").getString() : Component.translatable("mcphone.chat.group.selected", selected.size()).getString() : Component.translatable(status).getString();
        ChatUi.text(g, font, ChatUi.truncate(font, hint, w, .6F), x, bottom - 25, .6F, FontPalette.subtle());
        ChatUi.glass(g, ChatGlass.Surface.BUTTON, x, confirm.y(), w, 14, ready() && confirm.contains(mx, my));
        ChatUi.buttonText(g, font, Component.translatable(request == null ? "mcphone.chat.group.create" : "mcphone.chat.group.pending").getString(), x + w / 2F, confirm.y() + 7, .75F, ready() ? FontPalette.title() : FontPalette.dim());
    }

    private boolean ready() { return request == null && !selected.isEmpty(); }
    /**
     * Sanitizes and strips the typed name to 32 characters, then does the same to the default
     * name. If both come out empty, it uses "Group".
     */
    private String groupName() { String value = TextSanitizer.sanitize(name.query(), 32).strip(); if (value.isEmpty()) value = TextSanitizer.sanitize(defaultName.get(), 32).strip(); return value.isEmpty() ? "Group" : value; }
    private void row(GuiGraphics g, Font font, ChatContactDirectory.Contact c, int x, int y, int w, int h, boolean hover) { ChatContactRow.render(g, font, c, x, y, w, h, hover, true, selected.contains(c.id())); }

    public boolean mouseClicked(double mx, double my, int button) {
        // The non-short-circuit order makes both fields see every click.
        if (request != null) return true; boolean input = name.mouseClicked(mx, my, button); input = search.mouseClicked(mx, my, button) || input;
        if (input || button != 0) return input;
        if (confirm != null && confirm.contains(mx, my)) { if (!ready()) { status = "mcphone.chat.group.select_members"; return true; }
            // The request is tracked before it is sent, so the cache can keep the reply for
            // pollResult.
            request = UUID.randomUUID(); requestedAt = System.currentTimeMillis(); status = ""; GroupClientCache.track(request); send.accept(new GroupCommand.Create(request, groupName(), List.copyOf(selected))); return true; }
        // A click toggles the contact. A new contact is added only while fewer than 127 are
        // selected, so the selection tops out at 127.
        UUID id = pane.click(mx, my, button); if (id != null) { if (!selected.remove(id) && selected.size() < 127) selected.add(id); status = ""; } return true;
    }

    /**
     * While a request is pending, every key is reported as handled and no field sees it.
     */
    public boolean keyPressed(int key, int scan, int modifiers) { return request != null || name.keyPressed(key, scan, modifiers) || search.keyPressed(key, scan, modifiers); }
    public boolean charTyped(char c, int modifiers) { return request != null || name.charTyped(c, modifiers) || search.charTyped(c, modifiers); }
    /**
     * Scrolling is ignored while a request is pending.
     */
    public boolean mouseScrolled(double mx, double my, double amount) { return request == null && pane.mouseScrolled(mx, my, amount); }
}
