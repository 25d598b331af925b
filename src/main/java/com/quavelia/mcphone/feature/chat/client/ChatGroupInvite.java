/*
 * Backs the invite page, a checkable list of friends who are not yet in the group. refresh builds
 * the eligible list from ChatClientCache conversations minus current members and groups it into
 * sections through the search query. Selection keeps insertion order and never exceeds the room
 * left under the 128-member cap. click hands the selection to the caller only when the confirm
 * button is pressed. refresh does no work when the friend list, group info and query are
 * unchanged.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.feature.chat.group.GroupInfo;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;
import com.quavelia.mcphone.feature.chat.net.ConversationSummary;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Multi-selection list of friends who are not inside one chat group. */
final class ChatGroupInvite {
    private final ChatContactSearch search = new ChatContactSearch();
    private final ChatContactPane pane = new ChatContactPane();
    /**
     * Insertion order lets the cap trimming drop the newest selections first.
     */
    private final Set<UUID> selected = new LinkedHashSet<>();
    /**
     * Created on first refresh and kept across close.
     */
    private ChatContactDirectory directory;
    private List<ConversationSummary> source;
    private GroupInfo info;
    private String query = "";
    private List<ChatContactDirectory.Section> sections = List.of();
    /**
     * Set by render; click hit-tests it.
     */
    private ChatLayout.Rect confirm;

    void open() {
        close();
        search.reset();
    }

    void close() {
        search.close();
        pane.close();
        selected.clear();
        source = null;
        info = null;
        confirm = null;
    }

    private void refresh(GroupInfo next) {
        List<ConversationSummary> friends = ChatClientCache.getConversations();
        String nextQuery = search.query();
        // The list and info are compared by identity, so only a newly built list or info object
        // triggers a rebuild.
        if (source == friends && info == next && query.equals(nextQuery)) {
            return;
        }
        if (directory == null) {
            directory = new ChatContactDirectory();
        }
        List<ConversationSummary> eligible = friends.stream()
                .filter(c -> next.members().stream().noneMatch(m -> m.id().equals(c.id()))).toList();
        // Drops selections that are no longer eligible, such as friends who became members or left
        // the list.
        selected.removeIf(id -> eligible.stream().noneMatch(c -> c.id().equals(id)));
        // Drop the most recent selections until the group's member cap of 128 fits.
        int limit = Math.max(0, 128 - next.members().size());
        while (selected.size() > limit) {
            // Reducing to the second argument yields the last element in insertion order, which is
            // the newest selection.
            selected.remove(selected.stream().reduce((a, b) -> b).orElseThrow());
        }
        // Resets the pane when the query changes.
        if (!query.equals(nextQuery)) {
            pane.reset();
        }
        query = nextQuery;
        source = friends;
        info = next;
        sections = directory.sections(eligible.stream()
                .map(c -> new ChatContactDirectory.Contact(c.id(), c.name(), c.online())).toList(), query);
    }

    void render(GuiGraphics g, Font font, GroupInfo info, ChatLayout.Rect area,
                int mx, int my, String status, boolean pending) {
        refresh(info);
        search.render(g, font, new ChatLayout.Rect(area.x(), area.y(), area.width(), 12), mx, my, 0F);
        int bottom = area.y() + area.height();
        // Confirm sits at the bottom. The pane gets the area minus 44 pixels, leaving room for the
        // search field above and the hint and button below.
        confirm = new ChatLayout.Rect(area.x(), bottom - 14, area.width(), 14);
        pane.render(g, font, sections,
                new ChatLayout.Rect(area.x(), area.y() + 15, area.width(), Math.max(0, area.height() - 44)),
                mx, my, query.isBlank() ? "mcphone.chat.group.invite_empty" : "mcphone.chat.contacts.search_empty", this::row);
        // A status key replaces the selection hint; otherwise the hint shows the selected count or
        // a prompt.
        String hint = status.isEmpty()
                ? Component.translatable(selected.isEmpty()
                        ? "mcphone.chat.group.select_members" : "mcphone.chat.group.selected", selected.size()).getString()
                : Component.translatable(status).getString();
        ChatUi.text(g, font, ChatUi.truncate(font, hint, area.width(), 0.6F), area.x(), bottom - 25, 0.6F,
                FontPalette.subtle());
        ChatUi.glass(g, ChatGlass.Surface.BUTTON, confirm.x(), confirm.y(), confirm.width(), confirm.height(),
                !pending && !selected.isEmpty() && confirm.contains(mx, my));
        ChatUi.buttonText(g, font, Component.translatable(pending
                        ? "mcphone.chat.group.pending" : "mcphone.chat.group.invite_confirm").getString(),
                confirm.x() + confirm.width() / 2F, confirm.y() + 7, 0.75F,
                !selected.isEmpty() && !pending ? FontPalette.title() : FontPalette.dim());
    }

    private void row(GuiGraphics g, Font font, ChatContactDirectory.Contact c, int x, int y, int w, int h, boolean hover) {
        ChatContactRow.render(g, font, c, x, y, w, h, hover, true, selected.contains(c.id()));
    }

    List<UUID> click(double mx, double my, int button) {
        // The search field gets the click first. Null means no confirmation happened.
        if (search.mouseClicked(mx, my, button) || button != 0) {
            return null;
        }
        if (confirm != null && confirm.contains(mx, my)) {
            // An immutable copy, so later toggles do not change what was submitted.
            return List.copyOf(selected);
        }
        UUID id = pane.click(mx, my, button);
        // A tap toggles the row: it is removed if selected, otherwise added only while below the
        // cap. Example: with 127 members, one friend can be selected.
        if (id != null && !selected.remove(id) && info != null
                && selected.size() < 128 - info.members().size()) {
            selected.add(id);
        }
        return null;
    }

    boolean keyPressed(int key, int scan, int modifiers) {
        String before = search.query();
        boolean handled = search.keyPressed(key, scan, modifiers);
        // Any change to the query resets the pane through close.
        if (!before.equals(search.query())) {
            pane.close();
        }
        return handled;
    }

    boolean charTyped(char c, int modifiers) {
        boolean handled = search.charTyped(c, modifiers);
        // A handled character changes the query, so the pane is reset as in keyPressed.
        if (handled) {
            pane.close();
        }
        return handled;
    }

    boolean scroll(double mx, double my, double amount) {
        return pane.mouseScrolled(mx, my, amount);
    }
}
