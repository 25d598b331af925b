/*
 * Works out the geometry of one contact card and paints it: an avatar, a truncated name, an online
 * dot with status text, and an optional selection box. layout has no side effects and is also used
 * by ChatContactPane.avatarAt, so the avatar hit area matches the drawn avatar. render calls
 * layout and then paints each piece in turn.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.PlayerAvatar;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class ChatContactRow {
    record Layout(ChatLayout.Rect card, ChatLayout.Rect avatar, int textX, int textWidth,
                  float nameCenterY, float statusCenterY, ChatLayout.Rect statusDot,
                  ChatLayout.Rect choice) {}

    private ChatContactRow() {}

    static Layout layout(int x, int y, int width, int height, boolean selectable) {
        // The card is one pixel shorter than the row, which leaves a 1px gap between stacked rows.
        ChatLayout.Rect card = new ChatLayout.Rect(x, y, width, height - 1);
        float centerY = y + card.height() / 2.0F;
        // The 12px avatar is vertically centred with a 2px left inset; for example a 21px row
        // gives a 20px card and puts the avatar at y+4.
        ChatLayout.Rect avatar = new ChatLayout.Rect(x + 2, y + (card.height() - 12) / 2, 12, 12);
        // The 8px selection box sits 3px from the right edge and exists only for selectable rows.
        ChatLayout.Rect choice = selectable
                ? new ChatLayout.Rect(x + width - 11, y + (card.height() - 8) / 2, 8, 8)
                : null;
        // Text starts 3px after the avatar, which ends at x+14.
        int textX = x + 12 + 5;
        int textEnd = choice == null ? x + width - 3 : choice.x() - 4;
        // The width is kept at least 1 for truncation on narrow rows; with a 20px card the centre
        // is y+10, the name centre is y+6.5, the status centre is y+14, and the 2x2 dot sits at
        // y+13.
        return new Layout(card, avatar, textX, Math.max(1, textEnd - textX),
                centerY - 3.5F, centerY + 4.0F, new ChatLayout.Rect(textX, (int) (centerY + 3.0F), 2, 2), choice);
    }

    static void render(GuiGraphics g, Font font, ChatContactDirectory.Contact contact,
                       int x, int y, int width, int height, boolean hovered, boolean selectable, boolean selected) {
        Layout row = layout(x, y, width, height, selectable);
        ChatLayout.Rect card = row.card();
        ChatUi.glass(g, ChatGlass.Surface.CARD, card.x(), card.y(), card.width(), card.height(), hovered || selected);
        ChatLayout.Rect avatar = row.avatar();
        PlayerAvatar.draw(g, contact.id(), avatar.x(), avatar.y(), avatar.width());

        ChatUi.label(g, font, ChatUi.truncate(font, contact.name(), row.textWidth(), 0.75F),
                row.textX(), row.nameCenterY(), 0.75F, FontPalette.title());
        ChatLayout.Rect dot = row.statusDot();
        g.fill(dot.x(), dot.y(), dot.x() + dot.width(), dot.y() + dot.height(),
                contact.online() ? 0xFF55DD55 : 0xFF777777);
        // The status text is moved 4px right to clear the dot, and its width shrinks by the same
        // 4px.
        ChatUi.label(g, font, ChatUi.truncate(font, Component.translatable(contact.online()
                        ? "mcphone.chat.contacts.online"
                        : "mcphone.chat.contacts.offline").getString(), Math.max(1, row.textWidth() - 4), 0.6F),
                row.textX() + 4, row.statusCenterY(), 0.6F, FontPalette.subtle());
        if (selectable) {
            ChatLayout.Rect choice = row.choice();
            ChatUi.glass(g, ChatGlass.Surface.BUTTON, choice.x(), choice.y(), choice.width(), choice.height(), selected);
            // The check icon is 6px, inset 1px inside the 8px box, and is drawn only when the row
            // is selected.
            if (selected) ChatUi.sizedIcon(g, ChatUi.Icon.CHECK, choice.x() + 1, choice.y() + 1, 6, ChatUi.accent());
        }
    }
}
