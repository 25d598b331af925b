/*
 * Drives one conversation screen: each render polls the channel for refreshes, errors, upload
 * results and delete receipts, lays out the header, input, reply and status lines, then draws
 * either the bubble list or the screenshot picker, with the message menu on top. Hit rectangles
 * and bubbles are stored during render, so mouse handling works on what the last frame drew.
 * Navigation to the back, details or profile screens is not performed here: clicks store a
 * one-shot action or profile id that the owner takes with consumeAction and consumeProfileRequest.
 * open must come before render, because most methods use channel without a null check.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.core.client.PhoneToast;
import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.ChatQuote;
import com.quavelia.mcphone.feature.chat.ImageBody;
import com.quavelia.mcphone.feature.chat.TextBody;
import com.quavelia.mcphone.feature.chat.client.messageaction.ChatMessageMenu;
import com.quavelia.mcphone.feature.chat.net.SendChatMessagePacket;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * One open conversation: header, message bubbles (newest at the bottom), the input line that
 * sends with Enter, the reply bar, the message menu and, in groups, the screenshot picker.
 */
final class ChatConversationPage {
    enum Action { BACK, DETAILS }

    /**
     * The limit given is 256, the same cap TextBody enforces on message text.
     */
    private final ChatContactSearch input = new ChatContactSearch("mcphone.chat.conversation.input_hint", 256);
    private final ChatMessageMenu menu = new ChatMessageMenu();
    private ChatConversationChannel channel;
    private ChatMessage replyTo;
    /**
     * A translation key shown above the input; empty hides the status line.
     */
    private String status = "";
    /**
     * deleteRequest identifies the one delete waiting for a receipt; upload identifies the latest
     * image upload, whose end ChatImageSender reports.
     */
    private UUID deleteRequest, upload;
    private long deleteStarted;
    private long lastRefresh;
    /**
     * The message list last rendered, compared by identity so read is sent once per new list
     * rather than every frame.
     */
    private List<ChatMessage> seen;
    /**
     * Scroll distance in pixels from the newest message; 0 keeps the newest at the bottom, and
     * maximum is the largest offset the last layout allowed.
     */
    private int offset;
    private int maximum;
    /**
     * Null while the picker is closed; an empty list still means open, showing the no-screenshots
     * line.
     */
    private List<Path> picker;
    private List<Bubble> bubbles = List.of();
    /**
     * Set on each render and null before the first; more and image stay null outside groups, so
     * clicks on them are ignored there.
     */
    private ChatLayout.Rect back, more, image, replyClose, area;
    private Action pending;
    private UUID pendingProfile;

    private record Bubble(ChatLayout.Rect bounds, ChatLayout.Rect avatar, ChatMessage message) {}

    /** One message measured: its bottom in content space (from the newest message up) and its parts' sizes. */
    private record Laid(ChatMessage m, boolean mine, String name, List<FormattedCharSequence> lines, int end,
                        int bodyW, int bodyH, int quoteH, int nameH) {}

    ChatConversationChannel channel() { return channel; }

    void open(ChatConversationChannel next) {
        // Closing first cancels any delete still pending on the previous channel and clears its
        // reply, status and scroll.
        close();
        channel = next;
        channel.open();
        // Starts the refresh timer so the first poll-driven refresh comes about 3 seconds after
        // opening.
        lastRefresh = System.currentTimeMillis();
    }

    /** Back on an existing conversation, from details or a profile. */
    void activate() {
        channel.activate();
        channel.refresh();
        // Forces the next render to treat the list as new and mark the conversation read again.
        seen = null;
    }

    void close() {
        if (channel != null) {
            // The pending delete is cancelled before the channel closes, so no receipt is waited
            // for on a closed channel.
            if (deleteRequest != null) channel.cancelDelete(deleteRequest);
            channel.close();
        }
        channel = null; replyTo = null; status = ""; deleteRequest = upload = null; seen = null; offset = 0;
        picker = null; bubbles = List.of(); back = more = image = replyClose = area = null; pending = null;
        pendingProfile = null; input.reset(); menu.dismiss();
    }

    Action consumeAction() { Action out = pending; pending = null; return out; }

    UUID consumeProfileRequest() { UUID out = pendingProfile; pendingProfile = null; return out; }

    /** Peels the menu, the picker and the reply bar; false when there is nothing left to peel. */
    boolean back() {
        if (menu.dismiss()) return true;
        if (picker != null) { picker = null; return true; }
        if (replyTo != null) { replyTo = null; return true; }
        return false;
    }

    private boolean own(ChatMessage message) {
        var player = Minecraft.getInstance().player;
        // False when no local player exists, which also lets quoteOf read the player's name
        // without a null check.
        return player != null && player.getUUID().equals(message.sender());
    }

    private void poll(long now) {
        // Refreshes at most once every 3000 ms of wall-clock time, whatever the frame rate.
        if (now - lastRefresh >= 3000) { lastRefresh = now; channel.refresh(); }
        String error = channel.consumeError();
        if (error != null) status = error;
        // Checked after the channel error, so an ended upload's status replaces an error reported
        // in the same frame.
        String ended = ChatImageSender.ended(upload);
        if (ended != null) status = ended;
        if (deleteRequest == null) return;
        ChatConversationChannel.Receipt receipt = channel.receipt();
        if (receipt != null && deleteRequest.equals(receipt.request())) {
            // The receipt must carry this request's id; a result constant named X becomes the key
            // mcphone.chat.message_action.delete_x.
            status = "mcphone.chat.message_action.delete_" + receipt.result().name().toLowerCase(Locale.ROOT);
            deleteRequest = null;
        } else if (now - deleteStarted > 15_000L) {
            channel.cancelDelete(deleteRequest);
            deleteRequest = null;
            status = "mcphone.chat.group.timeout";
        }
    }

    void render(GuiGraphics g, int left, int top, int width, int height, int statusH, int navH,
                int mx, int my, Font font, float tick) {
        // Polling before drawing lets this frame's status line already show a new error or
        // receipt.
        poll(System.currentTimeMillis());
        int x = left + 4, w = width - 8, y = top + statusH + 2, bottom = top + height - navH - 2;
        back = new ChatLayout.Rect(x, y, 12, 12);
        ChatUi.sizedIcon(g, ChatUi.Icon.BACK, x + 2.5F, y + 2.5F, 7, back.contains(mx, my) ? ChatUi.accent() : FontPalette.body());
        more = channel.group() ? new ChatLayout.Rect(x + w - 12, y, 12, 12) : null;
        if (more != null) ChatUi.sizedIcon(g, ChatUi.Icon.MORE, more.x() + 1.5F, y + 1.5F, 9, more.contains(mx, my) ? ChatUi.accent() : FontPalette.body());
        ChatUi.buttonText(g, font, ChatUi.truncate(font, channel.title() + channel.titleSuffix(), w - 28, 0.75F),
                x + w / 2.0F, y + 6, 0.75F, FontPalette.title());
        // Layout runs bottom-up: the 12-pixel input row, then a 10-pixel reply bar and an 8-pixel
        // status line when present, and the message area takes what remains below the header.
        int inputY = bottom - 12;
        image = channel.group() ? new ChatLayout.Rect(x + w - 12, inputY, 12, 12) : null;
        input.render(g, font, new ChatLayout.Rect(x, inputY, image == null ? w : w - 14, 12), mx, my, tick);
        if (image != null) ChatUi.sizedIcon(g, ChatUi.Icon.IMAGE, image.x() + 1.5F, inputY + 1.5F, 9, image.contains(mx, my) ? ChatUi.accent() : FontPalette.body());
        int listBottom = inputY - 2;
        replyClose = null;
        if (replyTo != null) {
            listBottom -= 10;
            replyClose = new ChatLayout.Rect(x + w - 9, listBottom + 1, 8, 8);
            ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable("mcphone.chat.conversation.replying",
                    quoteOf(replyTo).name(), PhoneToast.preview(replyTo)).getString(), w - 12, 0.6F), x + 2, listBottom + 2, 0.6F, FontPalette.subtle());
            ChatUi.buttonText(g, font, "×", replyClose.x() + 4, replyClose.y() + 4, 0.75F, FontPalette.dim());
        }
        if (!status.isEmpty()) {
            listBottom -= 8;
            ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable(status).getString(), w, 0.6F), x + 2, listBottom + 1, 0.6F, FontPalette.subtle());
        }
        // Clamped to zero so a very short screen gives an empty area rather than a negative
        // height.
        area = new ChatLayout.Rect(x, y + 15, w, Math.max(0, listBottom - y - 15));
        if (picker != null) renderPicker(g, font, mx, my);
        else renderMessages(g, font, mx, my);
        // Drawn last, so the menu covers bubbles and picker rows.
        menu.render(g, font, area.x(), area.y(), area.width(), area.height(), mx, my);
    }

    private void renderMessages(GuiGraphics g, Font font, int mx, int my) {
        List<ChatMessage> messages = channel.messages();
        if (messages != seen) { seen = messages; if (!messages.isEmpty()) channel.read(); }
        int maxBubble = Math.max(20, area.width() * 3 / 4);
        int lineH = ChatUi.lineHeight(font, 0.75F) + 1;
        List<Bubble> next = new ArrayList<>();
        int contentY = 0;
        List<Laid> laid = new ArrayList<>();
        // Walks newest to oldest, adding each message's height to contentY, so e.end() is the
        // distance from the content bottom to that message's top.
        for (int i = messages.size() - 1; i >= 0; i--) {
            ChatMessage m = messages.get(i);
            boolean mine = own(m);
            String name = mine ? "" : channel.senderName(m);
            List<FormattedCharSequence> lines = m.body() instanceof TextBody t
                    ? font.split(Component.literal(t.text()), ChatLayout.unscaledWidth(maxBubble - 6, 0.75F)) : List.of();
            int bodyW = 6, bodyH;
            if (m.body() instanceof ImageBody img) {
                bodyW = Math.min(maxBubble, 48);
                // The bubble is at most 48 wide and its height follows the image's aspect, clamped
                // to 12..64; a 100x200 image gives 48*200/100 = 96, clamped to 64, and 200x100
                // gives 24.
                bodyH = Math.max(12, Math.min(64, img.width() <= 0 ? 12 : bodyW * img.height() / img.width()));
            } else {
                // Width is the widest line at 0.75 scale plus 6 pixels of padding, never less than
                // 6.
                for (FormattedCharSequence line : lines) bodyW = Math.max(bodyW, (int) Math.ceil(font.width(line) * 0.75F) + 6);
                bodyH = lines.size() * lineH + 3;
            }
            int quoteH = m.quote().isPresent() ? 8 : 0;
            // A quoted message widens the bubble to at least 60 pixels, or the bubble limit if
            // smaller, so the quote line has room.
            if (quoteH > 0) bodyW = Math.max(bodyW, Math.min(maxBubble, 60));
            int nameH = name.isEmpty() ? 0 : 7;
            // Each message also takes 3 pixels of spacing below the one above it.
            contentY += nameH + quoteH + bodyH + 3;
            laid.add(new Laid(m, mine, name, lines, contentY, bodyW, bodyH, quoteH, nameH));
        }
        maximum = Math.max(0, contentY - area.height());
        // Re-clamped every frame because the list can shrink or the area change size after a
        // scroll.
        offset = Math.max(0, Math.min(offset, maximum));
        if (messages.isEmpty()) {
            ChatUi.text(g, font, Component.translatable("mcphone.chat.conversation.empty").getString(), area.x() + 3, area.y() + 3, 0.6F, FontPalette.subtle());
        }
        GuiUtil.enableScissor(g, area.x(), area.y(), area.x() + area.width(), area.y() + area.height());
        try {
            for (Laid e : laid) {
                ChatMessage m = e.m();
                // The top edge counted up from the area bottom, shifted down by the scroll; with
                // offset 0 the newest message sits at the bottom.
                int top = area.y() + area.height() + offset - e.end();
                int bodyW = e.bodyW(), bodyH = e.bodyH(), quoteH = e.quoteH(), nameH = e.nameH();
                // Messages below the view are skipped, and the loop stops at the first one wholly
                // above it, since every later one is older and higher.
                if (top > area.y() + area.height()) continue;
                if (top + nameH + quoteH + bodyH < area.y()) break;
                boolean mine = e.mine();
                ChatLayout.Rect avatar = new ChatLayout.Rect(mine ? area.x() + area.width() - 12 : area.x(), top, 12, 12);
                PlayerAvatar.draw(g, m.sender(), avatar.x(), avatar.y(), 12);
                int bx = mine ? avatar.x() - 3 - bodyW : area.x() + 15;
                if (nameH > 0) ChatUi.text(g, font, ChatUi.truncate(font, e.name(), area.width() - 20, 0.6F), bx, top, 0.6F, FontPalette.subtle());
                ChatLayout.Rect bounds = new ChatLayout.Rect(bx, top + nameH, bodyW, quoteH + bodyH);
                g.fill(bx, bounds.y(), bx + bodyW, bounds.y() + bounds.height(), mine ? 0xC02FB86B : 0xC0FFFFFF);
                if (m.quote().isPresent()) {
                    ChatQuote q = m.quote().get();
                    String text = q.image() ? Component.translatable("mcphone.chat.conversation.image").getString() : q.text();
                    ChatUi.text(g, font, ChatUi.truncate(font, "↳ " + q.name() + ": " + text, bodyW - 4, 0.6F),
                            bx + 2, bounds.y() + 2, 0.6F, 0xFF505050);
                }
                int ty = bounds.y() + quoteH + 2;
                if (m.body() instanceof ImageBody img) {
                    ChatGroupImages.draw(g, font, channel.target(), img, bx, ty - 2, bodyW, bodyH);
                } else {
                    for (FormattedCharSequence line : e.lines()) {
                        ChatUi.text(g, font, line, bx + 3, ty, 0.75F, 0xFF101010);
                        ty += lineH;
                    }
                }
                // Only drawn messages get hit areas, so clicks never reach bubbles scrolled out of
                // view.
                next.add(new Bubble(bounds, avatar, m));
            }
        } finally {
            // In finally so the scissor is released even if drawing a bubble throws.
            GuiUtil.disableScissor(g);
        }
        bubbles = List.copyOf(next);
    }

    private void renderPicker(GuiGraphics g, Font font, int mx, int my) {
        ChatUi.text(g, font, Component.translatable("mcphone.chat.conversation.pick_image").getString(), area.x() + 2, area.y() + 1, 0.6F, FontPalette.subtle());
        if (picker.isEmpty()) ChatUi.text(g, font, Component.translatable("mcphone.chat.conversation.no_screenshots").getString(), area.x() + 2, area.y() + 10, 0.6F, FontPalette.dim());
        // A row is drawn only if its bottom, 9 + (i + 1) * 12, fits the area; a 60-pixel area
        // shows four rows, and mouseClicked uses the same test.
        for (int i = 0; i < picker.size() && 9 + (i + 1) * 12 <= area.height(); i++) {
            ChatLayout.Rect row = pickerRow(i);
            ChatUi.glass(g, ChatGlass.Surface.CARD, row.x(), row.y(), row.width(), row.height(), row.contains(mx, my));
            ChatUi.label(g, font, ChatUi.truncate(font, picker.get(i).getFileName().toString(), row.width() - 6, 0.6F), row.x() + 3, row.y() + 5.5F, 0.6F, FontPalette.body());
        }
    }

    private ChatLayout.Rect pickerRow(int i) {
        return new ChatLayout.Rect(area.x(), area.y() + 9 + i * 12, area.width(), 11);
    }

    private static List<Path> screenshots() {
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png"))
                    .sorted(Comparator.comparing((Path p) -> p.getFileName().toString()).reversed()).limit(20).toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    private ChatQuote quoteOf(ChatMessage m) {
        String name = own(m) ? Minecraft.getInstance().player.getName().getString() : channel.senderName(m);
        // An empty sender name falls back to the channel title.
        return ChatQuote.of(m, name.isEmpty() ? channel.title() : name);
    }

    private void send() {
        String text = input.query().strip();
        if (text.isEmpty()) return;
        // A reply in a direct chat goes to the server as a packet carrying the replied id; every
        // other send goes through the channel with text only.
        if (replyTo != null && !channel.group()) {
            MCphoneNetwork.sendToServer(new SendChatMessagePacket(channel.target(), text, Optional.of(replyTo.id())));
        } else {
            channel.send(text);
        }
        input.value("");
        replyTo = null;
        status = "";
        // Resets the scroll so the sent message is visible at the bottom.
        offset = 0;
    }

    boolean mouseClicked(double mx, double my, int button) {
        // While the menu is open every click goes to it and nothing below reacts.
        if (menu.isOpen()) {
            ChatMessageMenu.Choice choice = menu.choose(mx, my, button);
            if (choice != null) apply(choice);
            return true;
        }
        if (input.mouseClicked(mx, my, button)) return true;
        if (picker != null) {
            for (int i = 0; area != null && i < picker.size() && 9 + (i + 1) * 12 <= area.height(); i++) {
                if (button == 0 && pickerRow(i).contains(mx, my)) {
                    status = ChatGroupImages.send(channel.target(), picker.get(i), upload = UUID.randomUUID());
                    picker = null;
                    return true;
                }
            }
        }
        if (button == 0 && back != null && back.contains(mx, my)) { pending = Action.BACK; return true; }
        if (button == 0 && more != null && more.contains(mx, my)) { pending = Action.DETAILS; return true; }
        // Toggles the picker, reading the screenshot folder again on each opening.
        if (button == 0 && image != null && image.contains(mx, my)) { picker = picker == null ? screenshots() : null; return true; }
        if (button == 0 && replyClose != null && replyClose.contains(mx, my)) { replyTo = null; return true; }
        // With the picker open, clicks outside its rows are swallowed so bubbles behind it do not
        // react.
        if (picker != null) return true;
        for (Bubble b : bubbles) {
            if (area == null || !area.contains(mx, my)) break;
            // Left-clicking another player's avatar queues their profile; right-clicking a bubble
            // opens the menu, whose last flag is true only in direct chats.
            if (button == 0 && b.avatar().contains(mx, my) && !own(b.message())) { pendingProfile = b.message().sender(); return true; }
            if (button == 1 && b.bounds().contains(mx, my)) {
                String sender = quoteOf(b.message()).name();
                menu.open((int) mx, (int) my, b.message(), sender, channel.title(), !channel.group());
                return true;
            }
        }
        // Always true, so every click inside the page counts as handled.
        return true;
    }

    private void apply(ChatMessageMenu.Choice choice) {
        // Set first so a delete choice can replace it with the deleting status.
        status = choice.status();
        if (choice.reply()) replyTo = choice.message();
        // Only one delete runs at a time; a second request while one waits keeps the choice's own
        // status and sends nothing.
        if (choice.delete() && deleteRequest == null) {
            deleteRequest = UUID.randomUUID();
            deleteStarted = System.currentTimeMillis();
            channel.delete(choice.message().id(), deleteRequest);
            status = "mcphone.chat.message_action.deleting";
        }
    }

    boolean keyPressed(int key, int scan, int modifiers) {
        // Enter sends only when the input has focus; otherwise keys go to the input as usual.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && input.focused()) { send(); return true; }
        return input.keyPressed(key, scan, modifiers);
    }

    boolean charTyped(char c, int modifiers) { return input.charTyped(c, modifiers); }

    boolean mouseScrolled(double mx, double my, double amount) {
        if (area == null || !area.contains(mx, my) || amount == 0 || picker != null) return false;
        // A positive amount moves 12 pixels toward older messages, clamped to the range the last
        // layout allowed; it still returns true at a limit.
        offset = Math.max(0, Math.min(maximum, offset + (amount > 0 ? 12 : -12)));
        return true;
    }
}
