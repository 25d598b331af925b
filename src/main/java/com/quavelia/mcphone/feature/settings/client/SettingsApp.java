/*
 * Phone app that shows the changelog. Each time the app opens, open hands the bundled releases to
 * a single ChangelogPage kept for the app's lifetime. Rendering, clicks and scrolling are passed
 * straight to that page.
 */
package com.quavelia.mcphone.feature.settings.client;

import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.feature.settings.client.changelog.ChangelogClient;
import com.quavelia.mcphone.feature.settings.client.changelog.ChangelogPage;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/** The Settings app: the changelog page. */
public final class SettingsApp implements IPhoneApp {
    private final ChangelogPage page = new ChangelogPage();

    @Override
    public Component getDisplayName() {
        return Component.translatable("mcphone.app.settings");
    }

    @Override
    public void renderIcon(PhoneGraphics g, int x, int y, int size, float partialTick) {
        Font font = Minecraft.getInstance().font;
        g.fill(x, y, x + size, y + size, 0xFF5E6673);
        // Centres the glyph: for example, a size of 32 and a glyph 6 wide give x + 13, and the
        // same sum with the font's line height places the glyph vertically.
        g.drawString(font, "⚙", x + (size - font.width("⚙")) / 2, y + (size - font.lineHeight) / 2, 0xFFFFFFFF, false);
    }

    @Override
    public void open() {
        // The releases are fetched from ChangelogClient and passed to the page again on every
        // open.
        page.open(ChangelogClient.releases());
    }

    @Override
    public void render(PhoneGraphics g, int left, int top, int width, int height, int statusH, int navH,
            int mouseX, int mouseY, Font font, float partialTick) {
        page.render(g, left, top, width, height, statusH, navH, font, false, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        return page.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double amount) {
        page.scroll(x, y, amount);
        // Scrolling is always reported as consumed, whatever page.scroll did with it.
        return true;
    }
}
