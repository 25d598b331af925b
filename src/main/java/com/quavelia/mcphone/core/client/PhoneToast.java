package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.TextBody;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;

/** A message toast: the sender's face, the title and the latest preview; later messages join it. */
public class PhoneToast implements Toast {
    private static final long DISPLAY_MS = 5000;

    private final UUID token;
    private final UUID sender;
    private final String title;
    private String preview;
    private int count = 1;
    private boolean changed = true;
    private long shownAt;

    public PhoneToast(UUID token, UUID sender, String title, String preview) {
        this.token = token;
        this.sender = sender;
        this.title = title;
        this.preview = preview;
    }

    /** One line of a message: the text with line breaks flattened, or a placeholder for an image. */
    public static String preview(ChatMessage message) {
        return message.body() instanceof TextBody text ? text.text().replaceAll("\\R", " ")
                : Component.translatable("mcphone.toast.image").getString();
    }

    @Override
    public UUID getToken() {
        return token;
    }

    /** Shows the newer line, counts it and restarts the display time. */
    public void addMessage(String preview) {
        this.preview = preview;
        count++;
        changed = true;
    }

    @Override
    public Visibility render(GuiGraphics g, ToastComponent toasts, long time) {
        if (changed) {
            shownAt = time;
            changed = false;
        }
        var font = Minecraft.getInstance().font;
        g.fill(0, 0, width(), height(), 0xE0202430);
        PlayerAvatar.draw(g, sender, 6, 8, 16);
        String head = count > 1 ? title + " (" + count + ")" : title;
        g.drawString(font, GuiUtil.truncate(font, head, width() - 32), 28, 7, 0xFFFFFFFF, false);
        g.drawString(font, GuiUtil.truncate(font, preview, width() - 32), 28, 18, 0xFFB9C3D6, false);
        return time - shownAt < DISPLAY_MS ? Visibility.SHOW : Visibility.HIDE;
    }
}
