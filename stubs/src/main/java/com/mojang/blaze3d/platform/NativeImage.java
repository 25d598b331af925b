// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage: an RGBA image in memory
// (pixels stored ABGR as in native memory; getPixel answers ARGB).
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * `useCalloc` is ignored and pixels always start zeroed; Minecraft leaves the memory uncleared
     * when it is false.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        int abgr = pixels[index(x, y)];
        return abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | abgr >>> 16 & 0xFF;
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
        }
        return y * width + x;
    }
}
