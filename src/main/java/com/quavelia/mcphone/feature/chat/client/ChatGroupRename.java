/*
 * Edits a group's name in a text field capped at 32 characters, with a status line and a save
 * button along the bottom edge. open loads the current name; render places the field, status text
 * and button and records the button's bounds; click returns the entered name only when that button
 * is left-clicked. The save button is highlighted and bright only when nothing is pending and the
 * cleaned name is not empty.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.util.TextSanitizer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Inline editor for a group's name with a save button. */
final class ChatGroupRename {
    private final ChatContactSearch name =
            new ChatContactSearch("mcphone.chat.group.rename_hint", 32);
    /**
     * Save button bounds from the last render; null until then, so clicks before a render do
     * nothing.
     */
    private ChatLayout.Rect save;
    void open(String current) { close(); name.value(current); }
    void close() { name.close(); save = null; }
    /**
     * The text is cleaned and cut to 32 characters, then stripped, so a name of only spaces gives
     * an empty string.
     */
    String value() { return TextSanitizer.sanitize(name.query(), 32).strip(); }
    void render(GuiGraphics g, Font font, ChatLayout.Rect area,
            int mx, int my, String status, boolean pending) {
        name.render(g, font, new ChatLayout.Rect(
                area.x(), area.y() + 2, area.width(), 12), mx, my, 0);
        // status holds a translation key; an empty one falls back to the rename hint.
        ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable(
                status.isEmpty() ? "mcphone.chat.group.rename_hint" : status)
                .getString(), area.width(), 0.60F), area.x(),
                area.y() + 18, 0.60F, FontPalette.subtle());
        save = new ChatLayout.Rect(area.x(), area.y() + area.height() - 14,
                area.width(), 14);
        ChatUi.glass(g, ChatGlass.Surface.BUTTON, save.x(), save.y(),
                save.width(), save.height(), !pending && !value().isEmpty()
                && save.contains(mx, my));
        ChatUi.buttonText(g, font, Component.translatable(pending
                        ? "mcphone.chat.group.pending" : "mcphone.chat.group.save")
                        .getString(), save.x() + save.width() / 2.0F,
                save.y() + 7, 0.75F, !pending && !value().isEmpty()
                        ? FontPalette.title() : FontPalette.dim());
    }
    String click(double mx, double my, int button) {
        // A click taken by the text field never counts as a save.
        if (name.mouseClicked(mx, my, button)) return null;
        // Returns the cleaned name only for a left click on save; the returned text can still be
        // empty.
        return button == 0 && save != null && save.contains(mx, my) ? value() : null;
    }
    boolean keyPressed(int key, int scan, int modifiers) {
        return name.keyPressed(key, scan, modifiers);
    }
    boolean charTyped(char c, int modifiers) { return name.charTyped(c, modifiers); }
}
