package com.quavelia.mcphone.feature.settings.client;

import com.quavelia.mcphone.core.PhonePaths;
import com.quavelia.mcphone.core.client.ClientPaths;
import com.quavelia.mcphone.core.net.NetworkHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** The wallpaper images the player chose from the game folder's mcphone/wallpapers. */
public final class WallpaperStore {
    public record WallpaperEntry(Path file) {}

    private WallpaperStore() {}

    /** The chosen wallpaper, or null when the built-in one is in use (no choice, or no such file). */
    public static WallpaperEntry findEntry(NetworkHandler.WallpaperData data) {
        if (data.wallpaper().isBlank()) return null;
        Path file = ClientPaths.resolve(PhonePaths.WALLPAPERS).resolve(data.wallpaper());
        return Files.isRegularFile(file) ? new WallpaperEntry(file) : null;
    }

    /**
     * The wallpaper as it covers a screenW by screenH screen (scaled to fill, centred, cropped),
     * resampled to outW by outH; the fallback colour shows where the image is missing or clear.
     */
    public static BufferedImage sampleScreen(WallpaperEntry entry, int screenW, int screenH, int outW, int outH,
                                             int fallbackArgb) {
        BufferedImage out = new BufferedImage(outW, outH, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        try {
            g.setColor(new Color(fallbackArgb));
            g.fillRect(0, 0, outW, outH);
            BufferedImage image = read(entry.file());
            if (image == null) return out;
            double scale = Math.max((double) screenW / image.getWidth(), (double) screenH / image.getHeight());
            int cropW = (int) Math.round(screenW / scale);
            int cropH = (int) Math.round(screenH / scale);
            int sx = (image.getWidth() - cropW) / 2;
            int sy = (image.getHeight() - cropH) / 2;
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, outW, outH, sx, sy, sx + cropW, sy + cropH, null);
        } finally {
            g.dispose();
        }
        return out;
    }

    private static BufferedImage read(Path file) {
        try {
            return ImageIO.read(file.toFile());
        } catch (IOException e) {
            return null;
        }
    }
}
