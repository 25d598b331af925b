// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: renders nothing, records what is
// drawn (texts, fills, outlines, textures) at its screen position after the pose, dropping what
// lies wholly outside the scissor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    /** One drawn thing: kind is text, fill, outline or texture; text is the string or texture id. */
    public record Drawn(String kind, String text, int x, int y, int right, int bottom, int color) {}

    private final int width;
    private final int height;
    private final List<Drawn> drawn;
    private final PoseStack pose;
    private final Deque<int[]> scissors;
    private final float[] tint;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        drawn = new ArrayList<>();
        pose = new PoseStack();
        scissors = new ArrayDeque<>();
        tint = new float[]{1, 1, 1, 1};
    }

    /** A view drawing into the same frame: same records, pose, scissor and colour. */
    protected GuiGraphics(GuiGraphics frame) {
        width = frame.width;
        height = frame.height;
        drawn = frame.drawn;
        pose = frame.pose;
        scissors = frame.scissors;
        tint = frame.tint;
    }

    public PoseStack pose() {
        return pose;
    }

    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public void setColor(float r, float g, float b, float a) {
        tint[0] = r;
        tint[1] = g;
        tint[2] = b;
        tint[3] = a;
    }

    public void flush() {
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color);
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        record("outline", null, x, y, x + width, y + height, color);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        return drawString(font, text, (float) x, (float) y, color, shadow);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        if (text == null) return 0;
        int width = font.width(text);
        if (!text.isEmpty()) record("text", text, x, y, x + width, y + font.lineHeight, color);
        return (int) x + width;
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    /** Draws the region (u, v, uWidth, vHeight) of a texture of texWidth x texHeight stretched to width x height. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int texWidth, int texHeight) {
        record("texture", texture.toString(), x, y, x + width, y + height, tintColor());
    }

    /** Clips to the rectangle (after the pose) intersected with the enclosing scissor. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] box = {Math.round(pose.mapX(x1)), Math.round(pose.mapY(y1)),
                Math.round(pose.mapX(x2)), Math.round(pose.mapY(y2))};
        int[] outer = scissors.peek();
        if (outer != null) {
            box = new int[]{Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                    Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        scissors.push(box);
    }

    public void disableScissor() {
        scissors.pop();
    }

    private int tintColor() {
        return (int) (tint[3] * 255) << 24 | (int) (tint[0] * 255) << 16 | (int) (tint[1] * 255) << 8 | (int) (tint[2] * 255);
    }

    private void record(String kind, String text, float x1, float y1, float x2, float y2, int color) {
        int left = Math.round(pose.mapX(x1)), top = Math.round(pose.mapY(y1));
        int right = Math.round(pose.mapX(x2)), bottom = Math.round(pose.mapY(y2));
        int[] clip = scissors.peek();
        if (clip != null && (right <= clip[0] || left >= clip[2] || bottom <= clip[1] || top >= clip[3])) return;
        drawn.add(new Drawn(kind, text, left, top, right, bottom, color));
    }
}
