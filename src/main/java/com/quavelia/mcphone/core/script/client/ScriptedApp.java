/*
 * Turns each JSON UI document in the game folder into a phone app. registerAll parses the
 * documents in file-name order and registers them. Each render lays out the tree again only when
 * the font or the content size changes, syncs the text inputs to that layout, then draws it.
 * Pointer events are hit-tested against the last layout. Clicks, drags and keys go to the text
 * inputs; the wheel goes to a text area or else to the innermost scroller.
 */
package com.quavelia.mcphone.core.script.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.api.client.ui.PhoneCanvas;
import com.quavelia.mcphone.core.PhonePaths;
import com.quavelia.mcphone.core.client.ClientPaths;
import com.quavelia.mcphone.core.client.PhoneScreenRegistry;
import com.quavelia.mcphone.core.script.client.render.FontMeasure;
import com.quavelia.mcphone.core.script.client.render.Renderer;
import com.quavelia.mcphone.core.script.client.render.TextInputs;
import com.quavelia.mcphone.core.script.layout.LayoutEngine;
import com.quavelia.mcphone.core.script.layout.LayoutNode;
import com.quavelia.mcphone.core.script.layout.UiNode;
import com.quavelia.mcphone.core.script.layout.UiState;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * An app described by a UI document, a JSON file in the game folder's mcphone/apps:
 * {"title", "state", "rules", "string-limit", "ui"}. It keeps its state while the game runs and
 * hands pointer and key input to its text inputs.
 */
public final class ScriptedApp implements IPhoneApp {
    private static final PhoneCanvas.Theme THEME = new PhoneCanvas.Theme(0xFF202020, 0xFF8A8A8A);

    private final String title;
    private final UiNode ui;
    final UiState state;
    private final TextInputs inputs = new TextInputs();
    /**
     * root, font, width and height are the key for the cached layout; left and top record where
     * the last frame was drawn, for hit-testing.
     */
    private LayoutNode root;
    private Font font;
    private int left, top, width, height;

    /**
     * Any exception thrown while parsing the ui or the state comes out of the constructor, and
     * registerAll catches it and skips that file.
     */
    ScriptedApp(JsonObject document, String fallbackTitle) {
        title = document.has("title") ? document.get("title").getAsString() : fallbackTitle;
        ui = UiNode.parse(document.getAsJsonObject("ui"));
        state = new UiState(document);
    }

    /** Registers an app for every *.json document in the game folder's mcphone/apps, as "script/NAME". */
    public static void registerAll() {
        Path folder = ClientPaths.resolve(PhonePaths.SCRIPT_APPS);
        if (!Files.isDirectory(folder)) return;
        try (var files = Files.list(folder)) {
            // Sorting makes the registration order, and so the order in which new apps are
            // appended to the home grid, follow the file names.
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                String name = file.getFileName().toString().replaceFirst("\\.json$", "");
                try {
                    JsonObject document = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    // Registering an id that is already present replaces its app, so a document
                    // registered again overwrites the app held under that id.
                    PhoneScreenRegistry.register("script/" + name, new ScriptedApp(document, name));
                } catch (IOException | RuntimeException e) {
                    MCphone.LOGGER.warn("Skipping the UI document " + file, e);
                }
            }
        } catch (IOException e) {
            MCphone.LOGGER.warn("Cannot list " + folder, e);
        }
    }

    @Override public Component getDisplayName() { return Component.literal(title); }

    @Override public void renderIcon(PhoneGraphics g, int x, int y, int size, float partialTick) {
        Font font = Minecraft.getInstance().font;
        g.fill(x, y, x + size, y + size, 0xFF4A7BD0);
        // Only the first code point is taken, so a title that begins with a surrogate pair is not
        // split; an empty title shows "?".
        String letter = title.isEmpty() ? "?" : title.substring(0, title.offsetByCodePoints(0, 1));
        g.drawString(font, letter, x + (size - font.width(letter)) / 2, y + (size - font.lineHeight) / 2, 0xFFFFFFFF, false);
    }

    @Override public void close() { inputs.blur(); }

    @Override public void render(PhoneGraphics g, int left, int top, int width, int height, int statusH, int navH,
            int mouseX, int mouseY, Font font, float partialTick) {
        var measure = new FontMeasure(font);
        int h = height - statusH - navH;
        // The layout is cached and rebuilt only when it is missing or the font, width or content
        // height has changed. Content height is the height minus the status and nav bars.
        if (root == null || font != this.font || width != this.width || h != this.height) {
            root = LayoutEngine.layout(ui, width, h, measure);
            this.font = font; this.width = width; this.height = h;
        }
        // top moves below the status bar, so hit-testing and drawing both measure from the top of
        // the content area.
        this.left = left; this.top = top + statusH;
        g.fill(left, this.top, left + width, this.top + h, 0xFFF4F4F4);
        // The inputs are synced to the current layout and position before drawing, so the renderer
        // sees their present boxes.
        inputs.sync(root, state, font, left, this.top, width, h);
        Renderer.draw(root, state, inputs, new Canvas(g, font, mouseX, mouseY, partialTick, THEME), measure, left, this.top);
    }

    /**
     * Screen coordinates are made relative to the content origin. Before the first render there is
     * no layout, so nothing is hit.
     */
    private List<LayoutNode> at(double x, double y) { return root == null ? List.of() : Renderer.at(root, x - left, y - top); }

    @Override public boolean mouseClicked(double x, double y, int button) {
        var path = at(x, y);
        // The path runs from outermost to innermost, so its last node is the one under the
        // pointer; null means a click on empty space.
        return inputs.mouseClicked(path.isEmpty() ? null : path.get(path.size() - 1), x, y, button);
    }

    @Override public boolean mouseDragged(double x, double y, int button, double dx, double dy) { return inputs.mouseDragged(x, y, button); }

    @Override public boolean mouseReleased(double x, double y, int button) { return inputs.mouseReleased(button); }

    /** The wheel scrolls a text area under the pointer, else the innermost scroller, one row per unit. */
    @Override public boolean mouseScrolled(double x, double y, double amount) {
        var path = at(x, y);
        if (path.isEmpty()) return false;
        if (inputs.mouseScrolled(path.get(path.size() - 1), amount)) return true;
        for (int i = path.size() - 1; i >= 0; i--) {
            LayoutNode node = path.get(i);
            if (!Renderer.isScroller(node)) continue;
            // One wheel unit moves by one row; with an amount of 1 and an itemHeight of 12, scroll
            // drops by 12, and clampScroll then keeps it in range.
            node.scroll -= (int) Math.round(amount * node.itemHeight);
            Renderer.clampScroll(node);
            return true;
        }
        return false;
    }

    @Override public boolean keyPressed(int key, int scan, int modifiers) { return inputs.keyPressed(key, scan, modifiers); }

    @Override public boolean charTyped(char c, int modifiers) { return inputs.charTyped(c, modifiers); }

    /**
     * Back first removes focus from a text input; it reports unhandled only when no input is
     * focused.
     */
    @Override public boolean back() {
        if (!inputs.focused()) return false;
        inputs.blur();
        return true;
    }

    private record Canvas(PhoneGraphics graphics, Font font, int mouseX, int mouseY, float partialTick, PhoneCanvas.Theme style)
            implements PhoneCanvas {}
}
