// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.Toast: a notification in the
// top-right corner, drawn by the toast component until it asks to hide.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Object NO_TOKEN = new Object();

    /** Draws the toast at 0,0 (the pose is already moved); time counts from when it appeared. */
    Visibility render(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible);

    default Object getToken() {
        return NO_TOKEN;
    }

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    enum Visibility { SHOW, HIDE }
}
