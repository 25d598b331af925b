/*
 * Wraps a ChatContextMenuView for one message at a time. open records the message, sender and
 * source and builds the entries, render paints them on a glass menu surface, and choose turns a
 * click into a Choice while closing the menu. The favorites store and the clipboard are injected
 * as functions, so they are reached only when the matching entry is chosen.
 */
package com.quavelia.mcphone.feature.chat.client.messageaction;

import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.TextBody;
import com.quavelia.mcphone.feature.chat.client.ChatGlass;
import com.quavelia.mcphone.feature.chat.client.ChatUi;
import com.quavelia.mcphone.feature.chat.client.contextmenu.ChatContextMenuView;
import com.quavelia.mcphone.feature.chat.client.favorite.ChatFavorites;
import com.quavelia.mcphone.feature.chat.client.favorite.FavoriteStore;
import com.quavelia.mcphone.feature.chat.client.favorite.FavoriteText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The menu a message opens: the ChatMessageAction entries in declaration order, then Reply where
 * the conversation takes replies. Copy and favorite are done here; delete and reply go back to
 * the conversation, which owns the channel.
 */
public final class ChatMessageMenu {
    /** What a chosen entry leaves for the conversation: a status key, a delete or a reply. */
    public record Choice(ChatMessage message, boolean delete, boolean reply, String status) {}

    private final ChatContextMenuView view = new ChatContextMenuView();
    /**
     * Fetched lazily; ChatFavorites.current throws without a player, which choose turns into
     * STORAGE_ERROR.
     */
    private final Supplier<FavoriteStore> favorites;
    private final Consumer<String> clipboard;
    private List<ChatContextMenuView.Entry> entries = List.of();
    private ChatMessage message;
    private String sender = "";
    private String source = "";

    public ChatMessageMenu() {
        // Default wiring to the per-player favorites file and the game's clipboard; the
        // package-private constructor below accepts replacements.
        this(ChatFavorites::current, text -> Minecraft.getInstance().keyboardHandler.setClipboard(text));
    }

    ChatMessageMenu(Supplier<FavoriteStore> favorites, Consumer<String> clipboard) {
        this.favorites = favorites;
        this.clipboard = clipboard;
    }

    public boolean isOpen() { return view.isOpen(); }

    public boolean dismiss() { return view.dismiss(); }

    /** Copy and favorite need text, so an image message offers delete (and reply) alone. */
    public void open(int x, int y, ChatMessage message, String sender, String source, boolean replies) {
        this.message = message;
        this.sender = sender;
        this.source = source;
        boolean text = message.body() instanceof TextBody;
        List<ChatContextMenuView.Entry> next = new ArrayList<>();
        for (ChatMessageAction action : ChatMessageAction.values()) {
            // The translation key uses the lower-case action name, and the icon is found by the
            // same name, so each ChatMessageAction needs a ChatContextMenuView.Icon constant of
            // that name or valueOf throws. Only DELETE stays enabled for non-text bodies.
            next.add(new ChatContextMenuView.Entry("mcphone.chat.message_action." + action.name().toLowerCase(Locale.ROOT),
                    ChatContextMenuView.Icon.valueOf(action.name()), text || action == ChatMessageAction.DELETE));
        }
        // Reply goes last, so its index equals the number of actions, which choose relies on.
        if (replies) next.add(new ChatContextMenuView.Entry("mcphone.chat.message_action.reply", ChatContextMenuView.Icon.REPLY, true));
        entries = List.copyOf(next);
        view.open(x, y);
    }

    public void render(GuiGraphics g, Font font, int x, int y, int width, int height, int mx, int my) {
        view.render(g, font, x, y, width, height, mx, my, entries,
                (graphics, px, py, pw, ph) -> ChatUi.glass(graphics, ChatGlass.Surface.MENU, px, py, pw, ph, false));
    }

    /** Always closes the menu; null when no entry was hit. */
    public Choice choose(double x, double y, int button) {
        // Only the primary button selects. hitIndex skips disabled rows, so a disabled copy or
        // favorite entry can never be chosen.
        int index = button == 0 ? view.hitIndex(x, y) : -1;
        view.dismiss();
        if (index < 0) return null;
        // Any index past the actions can only be the appended Reply entry.
        if (index >= ChatMessageAction.values().length) return new Choice(message, false, true, "");
        String text = message.body() instanceof TextBody t ? t.text() : "";
        return switch (ChatMessageAction.values()[index]) {
            case COPY -> {
                clipboard.accept(text);
                yield new Choice(message, false, false, "mcphone.chat.message_action.copied");
            }
            case FAVORITE -> {
                FavoriteStore.Result result;
                try {
                    // The favorite is keyed by the message id, so saving the same message twice
                    // yields DUPLICATE.
                    result = favorites.get().add(new FavoriteText(message.id(), sender, source, text));
                } catch (RuntimeException e) {
                    result = FavoriteStore.Result.STORAGE_ERROR;
                }
                // The status key follows the result name, e.g. FULL becomes
                // mcphone.chat.favorite.full.
                yield new Choice(message, false, false, "mcphone.chat.favorite." + result.name().toLowerCase(Locale.ROOT));
            }
            case DELETE -> new Choice(message, true, false, "");
        };
    }
}
