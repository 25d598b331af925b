/*
 * Runs the chat phone's profile screen as a small page state machine with home, details,
 * favourites and settings pages. Each render lays out the current page and records the hit
 * rectangles (back, card, rows) that the next mouseClicked tests, so clicks only resolve against
 * what was last drawn. Requests to leave the screen are not acted on here: they are stored in
 * pending and handed out once through consumeAction. detailsReturn and favoritesReturn remember
 * which page opened a sub-page, so back returns there. open or openPlayer must come first, since
 * render draws nothing while no player is set.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.feature.chat.client.favorite.ChatFavorites;
import com.quavelia.mcphone.platform.PlayerAccess;

import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public final class ChatProfile {
    private enum Page { HOME, DETAILS, FAVORITES, SETTINGS }
    /**
     * Requests for the hosting screen, delivered through consumeAction rather than acted on here.
     */
    public enum Action { CHATS, CONTACTS, BACK }
    private final ChatNavigationBar navigation = new ChatNavigationBar();
    private final ChatProfileDetails details = new ChatProfileDetails();
    /**
     * The pane reads the current favourites list on demand and copies text to the system clipboard
     * through Minecraft's keyboard handler.
     */
    private final ChatFavoritePane favorites = new ChatFavoritePane(
            ChatFavorites::current, text -> net.minecraft.client.Minecraft.getInstance().keyboardHandler.setClipboard(text));
    private Page page = Page.HOME;
    /**
     * Page that back returns to from DETAILS; mouseClicked sets it to HOME or SETTINGS depending
     * on where details were opened.
     */
    private Page detailsReturn = Page.HOME;
    private Page favoritesReturn = Page.HOME;
    private UUID player;
    /**
     * True when another player's profile is shown: it starts on DETAILS, and back never falls
     * through to HOME but reports that the caller should leave.
     */
    private boolean external;
    /**
     * Hit areas rebuilt on every render and wiped by change, so a page switch never lets the
     * previous page's rectangles catch clicks before the next frame.
     */
    private ChatLayout.Rect card;
    private ChatLayout.Rect back;
    private List<ChatLayout.Rect> rows = List.of();
    private Action pending;

    public void open() {
        LocalPlayer current = net.minecraft.client.Minecraft.getInstance().player;
        // Opens the local player's own profile; with no local player the id stays null and render
        // returns without drawing.
        open(current == null ? null : current.getUUID(), current == null ? "" : current.getName().getString(), false);
    }

    /**
     * Uses the first 8 characters of the UUID string as a placeholder name until the details reply
     * supplies the real one.
     */
    public void openPlayer(UUID id) { open(id, id.toString().substring(0, 8), true); }

    private void open(UUID id, String name, boolean external) {
        // close runs first so any in-flight profile request and sub-pane state from a previous
        // profile are dropped.
        close();
        player = id;
        this.external = external;
        page = external ? Page.DETAILS : Page.HOME;
        detailsReturn = Page.HOME;
        LocalPlayer self = net.minecraft.client.Minecraft.getInstance().player;
        // own is true only when the id is the local player's, which is what enables editing in the
        // details page.
        if (id != null) details.open(id, name, self != null && self.getUUID().equals(id));
    }

    public void close() {
        details.close(); favorites.close(); navigation.clear(); back = null; card = null;
        rows = List.of(); pending = null; player = null; page = favoritesReturn = detailsReturn = Page.HOME;
        external = false;
    }

    /**
     * Returns the pending action at most once and clears it; null when nothing was requested.
     */
    public Action consumeAction() { Action out = pending; pending = null; return out; }

    public boolean back() {
        // && binds tighter than ||, so each sub-pane gets first claim on back only while its own
        // page is showing (for example, details leaving edit mode).
        if (page == Page.DETAILS && details.back() || page == Page.FAVORITES && favorites.back()) return true;
        // false tells the caller to leave the profile screen; mouseClicked turns that into
        // Action.BACK.
        if (external || page == Page.HOME) return false;
        // SETTINGS, and any other non-home page, returns to HOME.
        change(page == Page.DETAILS ? detailsReturn : page == Page.FAVORITES ? favoritesReturn : Page.HOME);
        return true;
    }

    private void change(Page next) { page = next; rows = List.of(); back = null; card = null; navigation.clear(); details.clearHits(); }

    public void render(GuiGraphics g, int left, int top, int sw, int sh, int statusH, int navH, int mx, int my, Font font, float tick) {
        if (player == null) return;
        // Polling before drawing lets an arrived reply or an expired deadline show in this same
        // frame.
        details.poll(System.currentTimeMillis());
        int x = left + 4; int w = sw - 8; int y = top + statusH + 2;
        // HOME keeps 18 px above the phone nav area for the navigation bar drawn at bottom; other
        // pages keep only a 2 px margin.
        int bottom = top + sh - navH - (page == Page.HOME ? 18 : 2);
        back = page == Page.HOME ? null : new ChatLayout.Rect(x, y, 12, 12);
        if (back != null) {
            ChatUi.sizedIcon(g, ChatUi.Icon.BACK, x + 2.5F, y + 2.5F, 7,
                    back.contains(mx, my) ? ChatUi.accent() : FontPalette.body());
        }
        String title = ChatProfileUi.tr(switch (page) {
            case HOME -> "title";
            case DETAILS -> "details";
            case FAVORITES -> "favorites";
            case SETTINGS -> "settings";
        });
        ChatUi.buttonText(g, font, title, x + w / 2.0F, y + 6, 0.75F, FontPalette.title());
        y += 16;
        // Height is clamped to 0 so a very short screen never yields a negative body.
        ChatLayout.Rect body = new ChatLayout.Rect(x, y, w, Math.max(0, bottom - y));
        switch (page) {
            case HOME -> home(g, font, body, mx, my);
            case DETAILS -> details.render(g, font, body, mx, my, tick);
            case FAVORITES -> favorites.render(g, font, body, mx, my);
            case SETTINGS -> settings(g, font, body, mx, my);
        }
        if (page == Page.HOME) navigation.render(g, font, x, bottom, w, ChatNavigationBar.Page.PROFILE);
    }

    private void home(GuiGraphics g, Font font, ChatLayout.Rect b, int mx, int my) {
        ChatProfileLayout.Home layout = ChatProfileLayout.home(b);
        card = layout.card();
        ChatUi.glass(g, ChatGlass.Surface.CARD, card.x(), card.y(), card.width(), card.height(), card.contains(mx, my));
        ChatLayout.Rect avatar = layout.avatar();
        PlayerAvatar.draw(g, player, avatar.x(), avatar.y(), avatar.width());
        ChatUi.label(g, font, ChatUi.truncate(font, details.name(), b.width() - 48, 0.75F),
                layout.textX(), layout.nameCenterY(), 0.75F, FontPalette.title());
        // Before loading finishes the status key is shown, falling back to loading when empty;
        // once loaded, the introduction or a placeholder if it is blank.
        String intro = !details.loaded() ? ChatProfileUi.tr(details.status().isEmpty() ? "loading" : details.status())
                : details.introduction().isEmpty() ? ChatProfileUi.tr("intro_empty") : details.introduction();
        ChatUi.label(g, font, ChatUi.truncate(font, ChatProfileUi.tr("intro") + "：" + intro, b.width() - 48, 0.6F),
                layout.textX(), layout.introCenterY(), 0.6F, FontPalette.subtle());
        ChatUi.forwardIcon(g, b.x() + b.width() - 7, b.y() + 19, 5, FontPalette.subtle());
        // Rows follow Icon declaration order, so layout.rows() needs at least one entry per Icon;
        // mouseClicked maps a row index back to the Icon with the same ordinal.
        for (int i = 0; i < ChatProfileUi.Icon.values().length; i++) {
            ChatLayout.Rect row = layout.rows().get(i);
            ChatProfileUi.row(g, font, row, ChatProfileUi.tr(ChatProfileUi.Icon.values()[i].label), ChatProfileUi.Icon.values()[i], mx, my);
        }
        rows = layout.rows();
    }

    private void settings(GuiGraphics g, Font font, ChatLayout.Rect b, int mx, int my) {
        // Settings has two fixed 18 px rows 22 px apart; index 0 edits the introduction and index
        // 1 opens favourites, matching mouseClicked.
        rows = List.of(new ChatLayout.Rect(b.x(), b.y(), b.width(), 18), new ChatLayout.Rect(b.x(), b.y() + 22, b.width(), 18));
        ChatProfileUi.row(g, font, rows.get(0), ChatProfileUi.tr("edit_intro"), null, mx, my);
        ChatProfileUi.row(g, font, rows.get(1), ChatProfileUi.tr("manage_favorites"), null, mx, my);
        int y = b.y() + 48;
        // Wraps the info text to the body width converted to unscaled font units at 0.6 scale.
        for (var line : font.split(Component.literal(ChatProfileUi.tr("settings_info")),
                ChatLayout.unscaledWidth(b.width() - 6, 0.6F))) {
            ChatUi.text(g, font, line, b.x() + 3, y, 0.6F, FontPalette.subtle());
            y += ChatUi.lineHeight(font, 0.6F) + 2;
        }
    }

    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button is handled; other buttons return false so the caller can use them.
        if (button != 0) return false;
        // When nothing inside this screen is left to go back to, the back icon asks the caller to
        // leave.
        if (back != null && back.contains(mx, my)) { if (!back()) pending = Action.BACK; return true; }
        if (page == Page.DETAILS) return details.click(mx, my, button);
        if (page == Page.FAVORITES) return favorites.click(mx, my, button);
        if (page == Page.HOME) {
            ChatNavigationBar.Page nav = navigation.click(mx, my, button);
            if (nav == ChatNavigationBar.Page.CHATS) { pending = Action.CHATS; return true; }
            if (nav == ChatNavigationBar.Page.CONTACTS) { pending = Action.CONTACTS; return true; }
            if (card != null && card.contains(mx, my)) { detailsReturn = Page.HOME; change(Page.DETAILS); return true; }
        }
        // Reached only on HOME or SETTINGS, since DETAILS and FAVORITES returned above; on HOME
        // the index selects an Icon by ordinal.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(mx, my)) {
            if (page == Page.SETTINGS) {
                if (i == 0) { detailsReturn = Page.SETTINGS; change(Page.DETAILS); }
                else { favoritesReturn = Page.SETTINGS; favorites.close(); change(Page.FAVORITES); }
            } else switch (ChatProfileUi.Icon.values()[i]) {
                case FAVORITE -> { favoritesReturn = Page.HOME; favorites.close(); change(Page.FAVORITES); }
                case SETTINGS -> change(Page.SETTINGS);
                // Opens the project page through the platform's URI handler.
                case GITHUB -> Util.getPlatform().openUri("https://github.com/example-dev/example-project");
                case SPONSOR -> { LocalPlayer current = net.minecraft.client.Minecraft.getInstance().player;
                    if (current != null) PlayerAccess.message(current, Component.translatable("mcphone.chat.profile.sponsor_pending"), true); }
            }
            return true;
        }
        // Every left click on this screen is consumed, even one that hits nothing.
        return true;
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        // Keyboard input only reaches the details page, where the introduction editor lives.
        return page == Page.DETAILS && details.key(key, scan, modifiers);
    }
    public boolean charTyped(char c, int modifiers) {
        return page == Page.DETAILS && details.character(c, modifiers);
    }
    public boolean mouseScrolled(double mx, double my, double amount) {
        return page == Page.FAVORITES && favorites.scroll(mx, my, amount);
    }
}
