package com.quavelia.mcphone.feature.chat.client;

/** Rectangles and the scale arithmetic the chat pages share. */
public final class ChatLayout {
    private ChatLayout() {}

    /** A screen rectangle; contains is half-open and any size is accepted. */
    public record Rect(int x, int y, int width, int height) {
        public boolean contains(double mx, double my) {
            return mx >= x && mx < x + width && my >= y && my < y + height;
        }
    }

    /** The unscaled width that comes out {@code screenWidth} pixels wide when drawn at {@code scale}. */
    static int unscaledWidth(int screenWidth, float scale) {
        return (int) Math.floor(screenWidth / scale);
    }

    /** The top at which a line of {@code lineHeight} drawn at {@code scale} is centred on {@code centerY}. */
    static float labelTop(int lineHeight, float scale, float centerY) {
        return centerY - (lineHeight - 1) * scale / 2.0F;
    }
}
