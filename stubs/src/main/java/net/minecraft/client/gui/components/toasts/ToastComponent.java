// Stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastComponent: keeps the
// toasts in order and renders them stacked down the right edge; a toast that answers HIDE is dropped.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private record Shown(Toast toast, long since) {}

    private final Minecraft minecraft;
    private final List<Shown> toasts = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addToast(Toast toast) {
        toasts.add(new Shown(toast, minecraft.millis()));
    }

    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Shown s : toasts) {
            if (type.isInstance(s.toast()) && token.equals(s.toast().getToken())) return type.cast(s.toast());
        }
        return null;
    }

    public void clear() {
        toasts.clear();
    }

    /** Renders every toast into its own recording; returns each toast with what it drew. */
    public List<Rendered> render(int guiWidth, int guiHeight) {
        List<Rendered> out = new ArrayList<>();
        int y = 0;
        for (Shown s : List.copyOf(toasts)) {
            GuiGraphics g = new GuiGraphics(guiWidth, guiHeight);
            g.pose().translate(guiWidth - s.toast().width(), y, 0);
            if (s.toast().render(g, this, minecraft.millis() - s.since()) == Toast.Visibility.HIDE) toasts.remove(s);
            out.add(new Rendered(s.toast(), g.drawn()));
            y += s.toast().height();
        }
        return out;
    }

    public record Rendered(Toast toast, List<GuiGraphics.Drawn> drawn) {}
}
