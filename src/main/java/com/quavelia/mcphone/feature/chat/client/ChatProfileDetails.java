/*
 * Loads, and for the local player edits, one player's profile introduction through an asynchronous
 * request. submit registers a request id with ProfileClientCache and sends a query through the
 * send consumer, by default a ProfileRequestPacket to the server. poll, called every frame,
 * collects the reply or gives up at a 6 second deadline. At most one request is in flight, and a
 * non-null request marks the page busy and swallows input. status holds a translation key suffix
 * that render shows through ChatProfileUi.tr.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.client.profile.ProfileClientCache;
import com.quavelia.mcphone.feature.chat.profile.net.ProfileRequestPacket;
import com.quavelia.mcphone.feature.chat.profile.net.ProfileWire;

import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class ChatProfileDetails {
    /**
     * Receives each outgoing query; the second constructor allows any consumer in place of the
     * network send.
     */
    private final Consumer<ProfileWire.Query> send;
    private final ChatContactSearch editor = new ChatContactSearch("mcphone.chat.profile.intro_hint", 160);
    private UUID target;
    /**
     * Id of the in-flight query, null when idle; it is also the key used to consume or cancel the
     * reply in the cache.
     */
    private UUID request;
    private boolean own;
    private boolean editing;
    /**
     * Whether the current or last request was a save; poll uses it to choose the success status,
     * and back uses it to block leaving mid-save.
     */
    private boolean writing;
    private boolean loaded;
    private long deadline;
    private String name = "";
    private String introduction = "";
    private String status = "";
    /**
     * Action button area from the last render; null when no button is shown, so clicks miss.
     */
    private ChatLayout.Rect action;

    ChatProfileDetails() { this(query -> MCphoneNetwork.sendToServer(new ProfileRequestPacket(query))); }
    ChatProfileDetails(Consumer<ProfileWire.Query> send) { this.send = send; }

    void open(UUID id, String fallback, boolean own) {
        // Resets cached profile data, which close leaves alone, then immediately starts a read.
        close(); target = id; name = fallback; this.own = own; introduction = ""; loaded = false;
        status = ""; editing = false; submit(false, "");
    }

    void close() {
        if (request != null) ProfileClientCache.cancel(request);
        request = null; target = null; action = null; editor.reset();
    }

    /**
     * Drops hit areas and the editor's focus on a page change without cancelling the request.
     */
    void clearHits() { action = null; editor.close(); }

    void submit(boolean write, String text) {
        // Ignored while another request is in flight, so repeated retry or save clicks during
        // loading do nothing.
        if (target == null || request != null) return;
        // The deadline is 6000 ms after sending; for example, sent at now=1000, poll gives up at
        // 7000 or later.
        writing = write; long now = System.currentTimeMillis(); deadline = now + 6000L;
        status = "loading";
        try {
            request = ProfileClientCache.begin(target, now);
            send.accept(new ProfileWire.Query(request, target, write, text));
        } catch (RuntimeException ignored) {
            if (request != null) ProfileClientCache.cancel(request);
            request = null; status = "unavailable";
        }
    }

    void poll(long now) {
        if (request == null) return;
        // consume yields null until the reply for this id has arrived.
        ProfileWire.Reply reply = ProfileClientCache.consume(request);
        if (reply != null) {
            request = null;
            if (reply.status() == ProfileWire.Status.OK) {
                name = reply.name(); introduction = reply.introduction(); loaded = true;
                // A successful save reports saved in the small status label and leaves edit mode;
                // a read clears the status.
                status = writing ? "saved" : "";
                if (writing) { editing = false; editor.close(); }
            } else status = reply.status().name().toLowerCase(Locale.ROOT);
        } else if (now >= deadline) { ProfileClientCache.cancel(request); request = null; status = "timeout"; }
    }

    boolean loaded() { return loaded; }
    String introduction() { return introduction; }
    String name() { return name; }
    String status() { return status; }

    void render(GuiGraphics g, Font font, ChatLayout.Rect area, int mx, int my, float tick) {
        int x = area.x(), y = area.y(), w = area.width();
        ChatUi.glass(g, ChatGlass.Surface.CARD, x, y, w, 30, false);
        PlayerAvatar.draw(g, target, x + 4, y + 6, 18);
        ChatUi.label(g, font, ChatUi.truncate(font, name, w - 32, 0.75F), x + 27, y + 15, 0.75F, FontPalette.title());
        y += 34;
        ChatUi.label(g, font, ChatProfileUi.tr("intro"), x + 3, y + 4, 0.75F, FontPalette.body()); y += 12;
        int bottom = area.y() + area.height();
        // The 14 px button sits 16 px above the area bottom but never closer than 18 px below the
        // text start.
        action = new ChatLayout.Rect(x, Math.max(y + 18, bottom - 16), w, 14);
        if (editing) editor.render(g, font, new ChatLayout.Rect(x, y, w, 14), mx, my, tick);
        else {
            String text = loaded ? (introduction.isEmpty() ? ChatProfileUi.tr("intro_empty") : introduction)
                    : ChatProfileUi.tr(status.isEmpty() ? "loading" : status);
            // Clips the wrapped text to end 16 px above the button, leaving room for the status
            // label; the max keeps the clip height non-negative.
            GuiUtil.enableScissor(g, x, y, x + w, Math.max(y, action.y() - 16));
            try {
                for (var line : font.split(Component.literal(text), ChatLayout.unscaledWidth(w - 6, 0.75F))) {
                    ChatUi.text(g, font, line, x + 3, y, 0.75F, FontPalette.subtle());
                    y += ChatUi.lineHeight(font, 0.75F) + 2;
                }
            } finally { GuiUtil.disableScissor(g); }
        }
        // Before loading completes the status already appears in the body text, so the separate
        // label is only drawn once loaded.
        if (!status.isEmpty() && loaded)
            ChatUi.label(g, font, ChatUi.truncate(font, ChatProfileUi.tr(status), w - 6, 0.6F), x + 3, action.y() - 8, 0.6F, FontPalette.subtle());
        // Button shown for one's own profile, or to retry a failed load; the label moves through
        // loading, retry, save and edit, dimmed while busy.
        if (own || !loaded)
            ChatProfileUi.button(g, font, action, ChatProfileUi.tr(request != null ? "loading"
                    : !loaded ? "retry" : editing ? "save" : "edit_intro"), mx, my,
                    request == null ? ChatUi.accent() : FontPalette.dim());
        else action = null;
    }

    boolean click(double mx, double my, int button) {
        // While a request is in flight every click is swallowed.
        if (request != null) return true;
        if (editing && editor.mouseClicked(mx, my, button)) return true;
        if (button == 0 && action != null && action.contains(mx, my)) {
            // Cleared so a second click before the next render cannot fire the action again.
            action = null;
            if (!loaded) submit(false, "");
            else if (editing) submit(true, editor.query());
            else if (own) { editing = true; editor.value(introduction); status = ""; }
        }
        return true;
    }

    boolean back() {
        // A save in flight blocks back entirely; outside edit mode false lets ChatProfile
        // navigate.
        if (request != null && writing) return true;
        if (!editing) return false;
        if (request != null) ProfileClientCache.cancel(request);
        // Leaving edit mode cancels any request and discards the edited text.
        request = null; editing = false; editor.reset(); status = ""; action = null; return true;
    }

    /**
     * Keys are swallowed while busy, and otherwise go to the editor only in edit mode.
     */
    boolean key(int key, int scan, int modifiers) { return request != null || editing && editor.keyPressed(key, scan, modifiers); }
    boolean character(char c, int modifiers) { return request != null || editing && editor.charTyped(c, modifiers); }
}
