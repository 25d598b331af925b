/*
 * Builds each built-in wallpaper once, on first use, as a gradient image sized to its device's
 * screen. It then reuses that image either as an uploaded texture stretched to any rectangle or as
 * a bilinearly rescaled copy. Screens that are square or wider get LANDSCAPE, and taller ones get
 * PORTRAIT. The cached image and texture are stored on the enum constant, so all callers share
 * them.
 */
package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Built-in wallpaper selected from the screen orientation. */
public enum DefaultWallpaper {
    PORTRAIT(DeviceMetrics.PHONE),
    LANDSCAPE(DeviceMetrics.TABLET);

    private final DeviceMetrics metrics;
    private BufferedImage pixels;
    private ImageCodec.Texture texture;

    DefaultWallpaper(DeviceMetrics metrics) {
        this.metrics = metrics;
    }

    public static DefaultWallpaper forScreen(int width, int height) {
        return width >= height ? LANDSCAPE : PORTRAIT;
    }

    void draw(PhoneGraphics g, int x, int y, int width, int height) {
        // The upload happens on the first draw and is kept afterwards, so later draws only blit
        // the existing texture.
        if (texture == null) {
            texture = ImageCodec.upload(ImageCodec.toNative(pixels()), "default_wallpaper/");
        }
        GuiUtil.drawTexture(g, texture.location(), x, y, width, height, texture.width(), texture.height());
    }

    public BufferedImage sample(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(pixels(), 0, 0, width, height, null);
        } finally {
            g.dispose();
        }
        return image;
    }

    private BufferedImage pixels() {
        if (pixels != null) return pixels;
        int w = metrics.screenW();
        int h = metrics.screenH();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Linear gradient at 154 degrees, overlaid with two radial glows.
        double angle = Math.toRadians(154.0);
        double dx = Math.sin(angle) * w;
        double dy = -Math.cos(angle) * h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double u = (x + 0.5) / w;
                double v = (y + 0.5) / h;
                // Projects the pixel onto the gradient direction and normalises it so the centre
                // of pixel (0,0) is near 0 and the far corner is near 1. The colour stop sits at t
                // = 0.57.
                double t = (u * dx + v * dy) / (dx + dy);
                int argb = t < 0.57
                        ? mix(0x101B47, 0x0C1435, t / 0.57)
                        : mix(0x0C1435, 0x0B162E, (t - 0.57) / 0.43);
                argb = mix(argb, 0x183C58, radialWeight(u, v, 0.09, 1.04, 0.51));
                argb = mix(argb, 0x354780, radialWeight(u, v, 0.96, 0.12, 0.52));
                image.setRGB(x, y, argb);
            }
        }
        pixels = image;
        return image;
    }

    private static double radialWeight(double x, double y, double cx, double cy, double stop) {
        // Each radius is the distance to the farther edge times sqrt 2. For example, cx 0.09 gives
        // rx = 0.91 × 1.414 ≈ 1.29. The weight is 1 at the centre and falls linearly to 0 at
        // `stop` of that reach.
        double rx = Math.max(cx, 1.0 - cx) * Math.sqrt(2.0);
        double ry = Math.max(cy, 1.0 - cy) * Math.sqrt(2.0);
        double normalised = Math.hypot((x - cx) / rx, (y - cy) / ry);
        return Math.max(0.0, 1.0 - normalised / stop);
    }

    private static int mix(int from, int to, double ratio) {
        // Blends each channel separately and keeps only 24 bits with no alpha, which suits the
        // TYPE_INT_RGB image.
        return (mixChannel(from >> 16, to >> 16, ratio) << 16)
                | (mixChannel(from >> 8, to >> 8, ratio) << 8)
                | mixChannel(from, to, ratio);
    }

    private static int mixChannel(int from, int to, double ratio) {
        return (int) Math.round((from & 0xFF) * (1.0 - ratio) + (to & 0xFF) * ratio);
    }
}
