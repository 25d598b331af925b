// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client. The stand-in host
// (net.minecraft.client.main.Main) creates it, sets the player, ticks it and drives it through the
// host-facing methods at the end (frame printing and input).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;

public class Minecraft {
    private static Minecraft instance;
    public final File gameDirectory;
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public final Options options = new Options();
    public LocalPlayer player;
    public Screen screen;
    private final Window window = new Window(960, 540, 2);
    private final RenderTarget mainRenderTarget = new RenderTarget(960, 540);
    private final TextureManager textureManager = new TextureManager();
    private final ToastComponent toasts = new ToastComponent(this);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private ServerData currentServer;
    private long ticks;
    private double mouseX;
    private double mouseY;
    private int heldButton;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ToastComponent getToasts() {
        return toasts;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Runs the task on the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public boolean hasPendingTasks() {
        return !tasks.isEmpty();
    }

    /** Client time in milliseconds: 50 per tick. */
    public long millis() {
        return ticks * 50;
    }

    /** Replaces the screen: the old one is told it was removed, the new one is sized to the GUI. */
    public void setScreen(Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    // ---- host-facing: called by the stand-in host's commands ----

    /**
     * The client joined a world (connection set; the integrated server for a local world, or the
     * remote server's data) or left it (all null).
     */
    public void setConnection(ClientPacketListener connection, IntegratedServer local, ServerData remote) {
        this.connection = connection;
        this.singleplayerServer = local;
        this.currentServer = remote;
    }

    /** One client tick: the tasks queued before it, then the screen's tick. */
    public void tick() {
        ticks++;
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        if (screen != null) screen.tick();
    }

    /**
     * Renders the screen and the toasts and describes them: a line "screen NAME" (or "screen none"),
     * one line "text \"TEXT\" @ X,Y" per drawn text in drawing order (screen position after the
     * pose), then one line "toast NAME \"TEXT\" ..." per toast with the texts it drew.
     */
    public List<String> frameLines() {
        int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        List<String> out = new ArrayList<>();
        out.add("screen " + (screen == null ? "none" : name(screen)));
        if (screen != null) {
            GuiGraphics g = new GuiGraphics(w, h);
            screen.render(g, (int) mouseX, (int) mouseY, 0);
            for (GuiGraphics.Drawn d : g.drawn()) {
                if (d.kind().equals("text")) out.add("text " + quote(d.text()) + " @ " + d.x() + "," + d.y());
            }
        }
        for (ToastComponent.Rendered r : toasts.render(w, h)) {
            StringBuilder line = new StringBuilder("toast ").append(name(r.toast()));
            for (GuiGraphics.Drawn d : r.drawn()) if (d.kind().equals("text")) line.append(' ').append(quote(d.text()));
            out.add(line.toString());
        }
        return out;
    }

    public void frame(PrintStream out) {
        frameLines().forEach(out::println);
    }

    public void press(double x, double y, int button) {
        pointer(x, y);
        heldButton = button;
        if (screen != null) screen.mouseClicked(x, y, button);
    }

    public void release(double x, double y, int button) {
        pointer(x, y);
        if (screen != null) screen.mouseReleased(x, y, button);
    }

    public void click(double x, double y, int button) {
        press(x, y, button);
        release(x, y, button);
    }

    /** Moves the pointer with the last pressed button held. */
    public void drag(double x, double y) {
        double dx = x - mouseX, dy = y - mouseY;
        pointer(x, y);
        if (screen != null) screen.mouseDragged(x, y, heldButton, dx, dy);
    }

    public void scroll(double x, double y, double amount) {
        pointer(x, y);
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }

    public void key(int keyCode, int modifiers) {
        if (screen != null) screen.keyPressed(keyCode, 0, modifiers);
    }

    /** Types the text one char at a time, as the game hands typed characters to the screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (screen != null) screen.charTyped(c, 0);
        }
    }

    private void pointer(double x, double y) {
        mouseX = x;
        mouseY = y;
    }

    private static String name(Object o) {
        String simple = o.getClass().getSimpleName();
        return simple.isEmpty() ? o.getClass().getName() : simple;
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }
}
