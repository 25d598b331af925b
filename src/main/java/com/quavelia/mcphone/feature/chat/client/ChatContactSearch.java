/*
 * Provides a single-line text field drawn at 0.75 scale inside an input bar, with a hint shown
 * while it is empty and unfocused. The PhoneEditBox is created on the first render, because it
 * needs the font, so until then the value lives in initialValue and query returns it. render
 * records the bounds and the text origin, which mouseClicked uses to map the pointer into the box.
 * The mouse, key and char handlers do nothing until a box exists.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.core.client.PhoneSkin;
import com.quavelia.mcphone.platform.client.port.PhoneEditBox;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

final class ChatContactSearch {
    private final String hint;
    private final int maxLength;
    private PhoneEditBox box;
    private String initialValue = "";
    private ChatLayout.Rect bounds;
    private int originX;
    private float originY;

    record Content(int textX, float inputY, float hintY, float iconY, int inputWidth) {}

    /**
     * The inset is 12 with the search icon, to make room for the 6px icon at x+3, and 3 without
     * it. The input width is the area width minus the inset and 3px of right padding, converted to
     * 0.75-scaled units, minus one cursor width, and never less than 1.
     */
    static Content layout(ChatLayout.Rect area, int lineHeight, int cursorWidth, boolean searchIcon) {
        int inset = searchIcon ? 12 : 3;
        float centerY = area.y() + area.height() / 2.0F;
        return new Content(area.x() + inset,
                ChatLayout.labelTop(lineHeight, 0.75F, centerY),
                ChatLayout.labelTop(lineHeight, 0.6F, centerY),
                centerY - 3.0F,
                Math.max(1, ChatLayout.unscaledWidth(area.width() - inset - 3, 0.75F) - cursorWidth));
    }

    ChatContactSearch() {
        this("mcphone.chat.layout.search", 64);
    }

    ChatContactSearch(String hint, int maxLength) {
        this.hint = hint;
        this.maxLength = maxLength;
    }

    String query() {
        return box == null ? initialValue : box.getValue();
    }

    void value(String value) {
        // Truncates to maxLength, so a value set before the box exists obeys the same limit the
        // box applies later.
        initialValue = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (box != null) box.setValue(initialValue);
    }

    boolean focused() {
        return box != null && box.isFocused();
    }

    void close() {
        bounds = null;
        if (box != null) box.setFocused(false);
    }

    void reset() {
        close();
        value("");
    }

    void render(GuiGraphics g, Font font, ChatLayout.Rect area, int mx, int my, float tick) {
        bounds = area;
        ChatUi.inputBar(g, area.x(), area.y(), area.width(), area.height());
        // The icon and the wider inset appear only for the default search hint key; any other hint
        // gets the plain 3px inset.
        boolean searchIcon = hint.equals("mcphone.chat.layout.search");
        Content content = layout(area, font.lineHeight, font.width("_"), searchIcon);
        if (searchIcon) {
            ChatUi.sizedIcon(g, ChatUi.Icon.SEARCH, area.x() + 3, content.iconY(), 6, FontPalette.dim());
        }

        originX = content.textX();
        originY = content.inputY();
        int width = content.inputWidth();
        if (box == null) {
            // The box sits at 0,0 because render moves the pose to the text origin instead of
            // moving the widget.
            box = new PhoneEditBox(font, 0, 0, width, font.lineHeight, Component.translatable(hint));
            box.setBordered(false);
            box.setMaxLength(maxLength);
            box.setValue(initialValue);
        } else if (box.getWidth() != width) {
            box.setWidth(width);
            box.setCursorPosition(box.getCursorPosition());
        }
        int color = PhoneSkin.textColor(PhoneSkin.Element.CHAT_INPUT_BAR, 0xFFE0E0E0);
        box.setTextColor(color);
        box.setTextColorUneditable(color);

        GuiUtil.enableScissor(g, area.x(), area.y(), area.x() + area.width(), area.y() + area.height());
        g.pose().pushPose();
        try {
            g.pose().translate(originX, originY, 0.0F);
            g.pose().scale(0.75F, 0.75F, 1.0F);
            // The pointer is mapped into the box's scaled local space, so hover inside the box
            // matches what is drawn.
            box.render(g, (int) ((mx - originX) / 0.75F),
                    (int) ((my - originY) / 0.75F), tick);
        } finally {
            g.pose().popPose();
            GuiUtil.disableScissor(g);
        }
        // The hint is drawn smaller, at 0.6, and truncated to the space between the text origin
        // and the 3px right padding.
        if (query().isEmpty() && !focused()) {
            ChatUi.text(g, font, ChatUi.truncate(font, Component.translatable(hint).getString(),
                    area.x() + area.width() - originX - 3, 0.6F), originX, content.hintY(), 0.6F, FontPalette.dim());
        }
    }

    boolean mouseClicked(double mx, double my, int button) {
        if (box == null) return false;
        boolean inside = bounds != null && bounds.contains(mx, my);
        if (button == 0) {
            // A left click focuses the box when inside and unfocuses it when outside; the method
            // returns whether the click was inside for any button.
            box.setFocused(inside);
            if (inside) box.mouseClicked((mx - originX) / 0.75,
                    Mth.clamp((my - originY) / 0.75, 0.0, box.getHeight() - 1), button);
        }
        return inside;
    }

    boolean keyPressed(int key, int scan, int modifiers) {
        if (!focused()) return false;
        // While focused, every key is reported as handled, even ones the box ignores.
        box.keyPressed(key, scan, modifiers);
        return true;
    }

    boolean charTyped(char c, int modifiers) {
        return focused() && box.charTyped(c, modifiers);
    }
}
