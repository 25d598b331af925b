package com.quavelia.mcphone.feature.settings.client.changelog;

import com.quavelia.mcphone.core.client.HomeLayout;
import com.quavelia.mcphone.core.client.PhoneScreen;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.lwjgl.glfw.GLFW;

/**
 * The phone opened on joining a world or server whose changelog record is behind the running
 * version, with the changelog as a popup over its screen; the popup's close button records it.
 */
public final class ChangelogPrompt extends PhoneScreen {
    private final ChangelogPage page = new ChangelogPage();
    private Path record;

    private ChangelogPrompt(Path record) {
        this.record = record;
        page.open(ChangelogClient.releases());
    }

    /** Client login: opens the prompt when this player has not been shown this version here yet. */
    public static void onJoin() {
        Path record = ChangelogClient.pendingRecord();
        if (record != null) Minecraft.getInstance().setScreen(new ChangelogPrompt(record));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, record == null ? mouseX : -1, record == null ? mouseY : -1, partialTick);
        if (record == null) return;
        page.render(new PhoneGraphics(graphics), left, top, metrics.screenW(), metrics.screenH(),
                HomeLayout.STATUS_HEIGHT, metrics.bottomNavHeight(), font, true, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (record == null) return super.mouseClicked(x, y, button);
        if (page.mouseClicked(x, y, button)) {
            ChangelogClient.shown(record);
            record = null;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        return record == null ? super.mouseReleased(x, y, button) : true;
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        return record == null ? super.mouseDragged(x, y, button, dragX, dragY) : true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (record == null) return super.mouseScrolled(x, y, scrollX, scrollY);
        page.scroll(x, y, scrollY);
        return true;
    }

    /** Under the popup only Escape reaches the phone (it closes the screen, the record stays unwritten). */
    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        return record == null || key == GLFW.GLFW_KEY_ESCAPE ? super.keyPressed(key, scan, modifiers) : true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        return record == null ? super.charTyped(c, modifiers) : true;
    }
}
