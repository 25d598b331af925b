// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: a single-line text editor
// with cursor, selection, maximum length, filtering, focus, responder and clipboard keys.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Single-line text field in which keys, typed characters and clicks edit the value through
 * insertText and deleteChar. These keep cursorPos, highlightPos and displayPos within the value
 * and report every change to the responder, and render draws the border, the visible text, the
 * selection and the caret from those same fields.
 */
public class EditBox {
    private final Font font;
    private int x;
    private int y;
    private int width;
    private final int height;
    public boolean active = true;
    public boolean visible = true;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private boolean focused;
    private int cursorPos;
    private int highlightPos;
    /** First character shown; the text scrolls so the cursor stays in view. */
    private int displayPos;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Consumer<String> responder;

    /**
     * The message argument is ignored here, unlike Minecraft, where the widget keeps it as its
     * message.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorUneditable(int color) {
        textColorUneditable = color;
    }

    /** Called with the new value after every edit and every setValue. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the value (filtered, cut to the maximum length) and puts the cursor at its end. */
    public void setValue(String text) {
        value = cut(filter(text), maxLength);
        moveCursorToEnd(false);
        changed();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = cut(value, length);
            setCursorPosition(cursorPos);
            highlightPos = Math.min(highlightPos, value.length());
            changed();
        }
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(pos, value.length()));
        displayPos = Math.min(displayPos, cursorPos);
        while (font.width(value.substring(displayPos, cursorPos)) > innerWidth()) displayPos++;
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    public void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) highlightPos = cursorPos;
    }

    public void moveCursorToStart(boolean extendSelection) {
        moveCursorTo(0, extendSelection);
    }

    public void moveCursorToEnd(boolean extendSelection) {
        moveCursorTo(value.length(), extendSelection);
    }

    /** Replaces the selection with text (filtered; cut to the room left under the maximum length). */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        String added = cut(filter(text), Math.max(0, maxLength - value.length() + end - start));
        value = value.substring(0, start) + added + value.substring(end);
        moveCursorTo(start + added.length(), false);
        changed();
    }

    /** Deletes the selection, or one character before (direction -1) or after (1) the cursor. */
    private void deleteChar(int direction) {
        if (cursorPos != highlightPos) {
            insertText("");
            return;
        }
        int other = step(cursorPos, direction);
        if (other == cursorPos) return;
        int start = Math.min(other, cursorPos);
        value = value.substring(0, start) + value.substring(Math.max(other, cursorPos));
        moveCursorTo(start, false);
        changed();
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if ((modifiers & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SUPER)) != 0 && !shift) {
            switch (keyCode) {
                case GLFW.GLFW_KEY_A -> {
                    moveCursorToEnd(false);
                    highlightPos = 0;
                    return true;
                }
                case GLFW.GLFW_KEY_C -> {
                    clipboard().setClipboard(getHighlighted());
                    return true;
                }
                case GLFW.GLFW_KEY_V -> {
                    insertText(clipboard().getClipboard());
                    return true;
                }
                case GLFW.GLFW_KEY_X -> {
                    clipboard().setClipboard(getHighlighted());
                    insertText("");
                    return true;
                }
                default -> {
                }
            }
        }
        // Control with Left, Right or Backspace falls through to one-character steps in this stub,
        // unlike Minecraft, which moves or deletes whole words.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChar(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChar(1);
            case GLFW.GLFW_KEY_LEFT -> moveCursorTo(step(cursorPos, -1), shift);
            case GLFW.GLFW_KEY_RIGHT -> moveCursorTo(step(cursorPos, 1), shift);
            case GLFW.GLFW_KEY_HOME -> moveCursorToStart(shift);
            case GLFW.GLFW_KEY_END -> moveCursorToEnd(shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || !allowed(c)) return false;
        insertText(String.valueOf(c));
        return true;
    }

    /** A left click inside the box puts the cursor at the character boundary left of the pointer. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!active || !visible || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) {
            return false;
        }
        int offset = (int) Math.floor(mouseX) - textLeft();
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        moveCursorTo(displayPos + font.plainSubstrByWidth(shown, offset).length(), false);
        return true;
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        if (bordered) {
            g.fill(x - 1, y - 1, x + width + 1, y + height + 1, focused ? 0xFFFFFFFF : 0xFFA0A0A0);
            g.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int color = editable ? textColor : textColorUneditable;
        int left = textLeft(), top = bordered ? y + (height - 8) / 2 : y;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), innerWidth());
        g.drawString(font, shown, left, top, color, true);
        int start = Math.max(0, Math.min(Math.min(cursorPos, highlightPos) - displayPos, shown.length()));
        int end = Math.max(0, Math.min(Math.max(cursorPos, highlightPos) - displayPos, shown.length()));
        if (start != end) {
            g.fill(left + font.width(shown.substring(0, start)), top - 1,
                    left + font.width(shown.substring(0, end)), top + font.lineHeight, 0x800000FF);
        }
        // The caret is drawn on every frame while focused, unlike Minecraft, where it blinks.
        if (focused && cursorPos - displayPos <= shown.length()) {
            int caret = left + font.width(shown.substring(0, cursorPos - displayPos));
            g.fill(caret, top - 1, caret + 1, top + font.lineHeight, color);
        }
    }

    private boolean canConsumeInput() {
        return visible && focused && editable;
    }

    private int textLeft() {
        return bordered ? x + 4 : x;
    }

    private int innerWidth() {
        return bordered ? width - 8 : width;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    /** The position one character (a whole surrogate pair) before or after pos. */
    private int step(int pos, int direction) {
        if (direction < 0) {
            if (pos == 0) return 0;
            return pos >= 2 && Character.isSurrogatePair(value.charAt(pos - 2), value.charAt(pos - 1)) ? pos - 2 : pos - 1;
        }
        if (pos >= value.length()) return pos;
        return pos + 1 < value.length() && Character.isSurrogatePair(value.charAt(pos), value.charAt(pos + 1)) ? pos + 2 : pos + 1;
    }

    private static boolean allowed(char c) {
        return c >= ' ' && c != 127 && c != '§';
    }

    private static String filter(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) out.append(c);
        return out.toString();
    }

    /** At most max chars, never ending in the first half of a surrogate pair. */
    private static String cut(String text, int max) {
        if (text.length() <= max) return text;
        int end = max > 0 && Character.isHighSurrogate(text.charAt(max - 1)) ? max - 1 : max;
        return text.substring(0, end);
    }

    private static KeyboardHandler clipboard() {
        return Minecraft.getInstance().keyboardHandler;
    }
}
