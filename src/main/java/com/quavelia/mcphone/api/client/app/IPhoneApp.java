package com.quavelia.mcphone.api.client.app;

import java.util.UUID;

import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * An app on the phone's home grid. PhoneScreen opens it, hands it the phone's screen area every
 * frame (the same arguments the chat pages take) and forwards input while it is open.
 */
public interface IPhoneApp {
    Component getDisplayName();

    void renderIcon(PhoneGraphics g, int x, int y, int size, float partialTick);

    /** Called when the app is opened from the home grid or a folder. */
    default void open() {}

    /** Called when the app is left, by back, Escape or the screen closing. */
    default void close() {}

    void render(PhoneGraphics g, int left, int top, int width, int height, int statusH, int navH,
            int mouseX, int mouseY, Font font, float partialTick);

    default boolean mouseClicked(double x, double y, int button) { return false; }

    default boolean mouseReleased(double x, double y, int button) { return false; }

    default boolean mouseDragged(double x, double y, int button, double dx, double dy) { return false; }

    default boolean mouseScrolled(double x, double y, double amount) { return false; }

    default boolean keyPressed(int key, int scan, int modifiers) { return false; }

    default boolean charTyped(char c, int modifiers) { return false; }

    /** Back or Escape: true when the app handled it itself; false returns to the home grid. */
    default boolean back() { return false; }

    /** The count shown on the app's unread badge; 0 shows none. */
    default int unreadCount() { return 0; }

    /** True while the app shows that group's conversation (group toasts are held back then). */
    default boolean isViewingGroup(UUID group) { return false; }
}
