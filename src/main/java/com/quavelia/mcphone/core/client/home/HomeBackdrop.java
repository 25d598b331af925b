/*
 * Builds the backdrop shown behind an open home-screen folder: a blurred snapshot of the phone
 * screen, plus frosted rounded-rectangle textures for the folder panel and the rename field.
 * rememberDesktop records where the scaled phone screen sits in the window, and captureDesktop
 * later uses that record to request an asynchronous window capture. The callback crops and blurs
 * the frame into a texture that drawDesktop stretches over the screen. A generation counter,
 * bumped by every capture request and by clearDesktop, makes late callbacks drop their frames, and
 * close releases every texture this object owns.
 */
package com.quavelia.mcphone.core.client.home;

import com.mojang.blaze3d.platform.NativeImage;
import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.client.DefaultWallpaper;
import com.quavelia.mcphone.core.client.DeviceMetrics;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.core.client.HomeLayout;
import com.quavelia.mcphone.core.client.ImageCodec;
import com.quavelia.mcphone.core.net.NetworkHandler;
import com.quavelia.mcphone.feature.settings.client.WallpaperStore;
import com.quavelia.mcphone.platform.client.PhoneDesktopCapture;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class HomeBackdrop {

    private static final int SAMPLE_STEP = 3;
    private static final int[] BLUR_WEIGHTS = {1, 4, 6, 4, 1};
    private static final int RENAME_RADIUS = 6;

    /**
     * Frosted textures are drawn at four texels per design unit so their rounded edges stay smooth
     * when scaled.
     */
    private static final int PANEL_TEXTURE_SCALE = 4;
    // Frosted-panel tint (ABGR, without alpha) and the fill and rim alpha levels.
    private static final int PANEL_TINT_ABGR = 0xE2D5CB;
    private static final int PANEL_FILL_ALPHA = 39;
    private static final int PANEL_RIM_ALPHA = 55;

    private ImageCodec.Texture panel;
    private ImageCodec.Texture renameSurface;

    /**
     * Blurred snapshot, or null while a capture is pending, was rejected, or has been cleared.
     */
    private ImageCodec.Texture desktop;
    private DesktopRegion lastDesktop;
    private DesktopRegion capturedDesktop;
    /**
     * Each capture callback compares its own request number with this value and keeps its frame
     * only if nothing has since cleared or restarted the capture.
     */
    private int generation;
    private boolean desktopActive;

    private record DesktopRegion(float left, float top, float right, float bottom,
            int windowWidth, int windowHeight, DeviceMetrics metrics) {
    }

    /**
     * Edges of the area between the status bar and the bottom navigation, in captured-frame
     * pixels; samples outside it take the wallpaper colour instead.
     */
    record DesktopPixels(int contentTop, int contentRight, int contentBottom) {

        /**
         * For example, a logical offset of 20 on a 180-unit screen captured 540 pixels tall lands
         * 60 pixels below the captured top.
         */
        static DesktopPixels of(DeviceMetrics metrics,
                int left, int top, int pixelWidth, int pixelHeight) {
            return new DesktopPixels(
                    top + roundOffset(HomeLayout.STATUS_HEIGHT, pixelHeight, metrics.screenH()),
                    left + roundOffset(metrics.contentWidth(), pixelWidth, metrics.screenW()),
                    top + roundOffset(metrics.screenH() - metrics.bottomNavHeight(), pixelHeight,
                            metrics.screenH()));
        }

        /**
         * Only the right edge is checked horizontally, so any x left of contentRight counts as
         * content.
         */
        boolean hasDesktopAt(int x, int y) {
            return x < this.contentRight && y >= this.contentTop && y < this.contentBottom;
        }
    }

    /**
     * Stores the screen rectangle scaled by scale about its own centre, in window coordinates. For
     * example, screenX 100, width 200 and scale 0.5 give centre 200, left 150 and right 250.
     */
    public void rememberDesktop(int screenX, int screenY, DeviceMetrics metrics, float scale,
            int windowWidth, int windowHeight) {
        float centreX = screenX + metrics.screenW() / 2;
        float centreY = screenY + metrics.screenH() / 2;
        this.lastDesktop = new DesktopRegion(
                centreX + (screenX - centreX) * scale,
                centreY + (screenY - centreY) * scale,
                centreX + (screenX + metrics.screenW() - centreX) * scale,
                centreY + (screenY + metrics.screenH() - centreY) * scale,
                windowWidth,
                windowHeight,
                metrics);
    }

    /**
     * Must follow rememberDesktop; with no remembered region or a zero-sized window the backdrop
     * stays active but empty, so drawDesktop keeps returning false.
     */
    public void captureDesktop() {
        clearDesktop();
        this.desktopActive = true;
        DesktopRegion region = this.lastDesktop;
        if (region == null || region.windowWidth() <= 0 || region.windowHeight() <= 0) {
            return;
        }

        // The wallpaper is looked up now, on the calling thread, so the callback blends with the
        // wallpaper current at request time.
        var wallpaperEntry = WallpaperStore.findEntry(NetworkHandler.WallpaperData.get());
        int request = ++this.generation;
        try {
            PhoneDesktopCapture.capture(frame -> {
                // The frame is closed on every path, including when the result is discarded as
                // stale.
                try (frame) {
                    if (request != this.generation) {
                        return;
                    }
                    // blurDesktop can return null when the region falls outside the frame, which
                    // leaves the backdrop empty.
                    this.desktop = blurDesktop(frame, region, wallpaperEntry);
                    this.capturedDesktop = region;
                } catch (RuntimeException e) {
                    MCphone.LOGGER.warn("[MCphone] Could not blur the desktop for the folder", e);
                }
            });
        } catch (RuntimeException e) {
            MCphone.LOGGER.warn("[MCphone] Could not capture the desktop for the folder", e);
        }
    }

    /**
     * Returns false when there is nothing to draw or the screen metrics changed since capture,
     * letting the caller fall back to another background.
     */
    public boolean drawDesktop(PhoneGraphics g, int left, int top, DeviceMetrics metrics) {
        // The null check on desktop comes first because capturedDesktop is null whenever desktop
        // is.
        if (this.desktop == null || !this.capturedDesktop.metrics().equals(metrics)) {
            return false;
        }
        GuiUtil.drawTexture(g, this.desktop.location(), left, top,
                metrics.screenW(), metrics.screenH(), this.desktop.width(),
                this.desktop.height());
        return true;
    }

    /**
     * Does nothing unless a capture was started, so repeated calls are cheap. Bumping the
     * generation makes any in-flight callback discard its frame.
     */
    public void clearDesktop() {
        if (!this.desktopActive) {
            return;
        }
        this.desktopActive = false;
        this.generation++;
        ImageCodec.release(this.desktop);
        this.desktop = null;
        this.capturedDesktop = null;
    }

    public void drawFrostedPanel(PhoneGraphics g, HomeLayout.FolderGrid grid) {
        if (this.panel == null) {
            this.panel = createFrostedTexture(10);
        }
        drawFrostedSurface(g, this.panel, grid.panelLeft(), grid.panelTop(),
                grid.panelWidth(), grid.panelHeight(), 10);
    }

    void drawRenameSurface(PhoneGraphics g, int x, int y, int width, int height) {
        if (this.renameSurface == null) {
            this.renameSurface = createFrostedTexture(RENAME_RADIUS);
        }
        drawFrostedSurface(g, this.renameSurface, x, y, width, height, RENAME_RADIUS);
    }

    /**
     * The texture width divided by the texel scale gives its design size, 2 × radius + 4, so the
     * nine-slice keeps corners of cornerRadius units whatever the target size.
     */
    private static void drawFrostedSurface(PhoneGraphics g, ImageCodec.Texture texture, int x,
            int y, int width, int height, int cornerRadius) {
        int designSize = texture.width() / PANEL_TEXTURE_SCALE;
        GuiUtil.drawNineSliceScaled(g, texture.location(), x, y, width, height,
                texture.width(), texture.height(), designSize, designSize, cornerRadius);
    }

    public void close() {
        clearDesktop();
        this.lastDesktop = null;
        ImageCodec.release(this.panel);
        this.panel = null;
        ImageCodec.release(this.renameSurface);
        this.renameSurface = null;
    }

    /**
     * Converts the remembered window rectangle to frame pixels, because the capture may differ in
     * resolution from the window size the region was recorded against.
     */
    private static ImageCodec.Texture blurDesktop(NativeImage frame, DesktopRegion region,
            WallpaperStore.WallpaperEntry wallpaperEntry) {
        float scaleX = frame.getWidth() / (float) region.windowWidth();
        float scaleY = frame.getHeight() / (float) region.windowHeight();
        int left = Math.round(region.left() * scaleX);
        int right = Math.round(region.right() * scaleX);
        int top = Math.round(region.top() * scaleY);
        int bottom = Math.round(region.bottom() * scaleY);
        // Rejects regions that are empty or cross the frame edge, for example after the window was
        // resized between remembering and capturing.
        if (left < 0 || right <= left || right > frame.getWidth()
                || top < 0 || bottom <= top || bottom > frame.getHeight()) {
            return null;
        }
        DeviceMetrics metrics = region.metrics();
        int screenW = metrics.screenW();
        int screenH = metrics.screenH();
        DesktopPixels pixels = DesktopPixels.of(metrics, left, top, right - left, bottom - top);
        // The blur works on a grid one third of the logical screen size; the max keeps it at least
        // one cell wide and tall.
        int blurWidth = Math.max(1, screenW / 3);
        int blurHeight = Math.max(1, screenH / 3);
        BufferedImage wallpaper = wallpaperEntry == null
                ? DefaultWallpaper.forScreen(screenW, screenH).sample(blurWidth, blurHeight)
                : WallpaperStore.sampleScreen(wallpaperEntry, screenW, screenH,
                        blurWidth, blurHeight, 0xFF0C1445);

        int[] sampled = new int[blurWidth * blurHeight];
        for (int row = 0; row < blurHeight; row++) {
            // Cell bounds use integer division over the full span, so cells differ by at most one
            // pixel and together cover the crop exactly.
            int y0 = top + row * (bottom - top) / blurHeight;
            int y1 = top + (row + 1) * (bottom - top) / blurHeight;
            for (int column = 0; column < blurWidth; column++) {
                int x0 = left + column * (right - left) / blurWidth;
                int x1 = left + (column + 1) * (right - left) / blurWidth;
                sampled[row * blurWidth + column] =
                        sample(frame, pixels, x0, y0, x1, y1, wallpaper.getRGB(column, row));
            }
        }
        // Two one-dimensional passes, horizontal then vertical, give the same result as a 5×5
        // kernel at lower cost.
        int[] softened = blur(blur(sampled, blurWidth, blurHeight, true),
                blurWidth, blurHeight, false);

        BufferedImage small = new BufferedImage(blurWidth, blurHeight, BufferedImage.TYPE_INT_RGB);
        small.setRGB(0, 0, blurWidth, blurHeight, softened, 0, blurWidth);
        return uploadDesktop(small, screenW, screenH);
    }

    /**
     * Maps a logical offset to the pixel it occupies within this capture, rounded to the
     * nearest pixel.
     */
    private static int roundOffset(int logical, int pixels, int logicalSize) {
        return Math.round((float) logical * pixels / logicalSize);
    }

    /**
     * Averages a 4×4 grid of points placed at 1/8, 3/8, 5/8 and 7/8 across the cell. A
     * 12-pixel-wide cell samples offsets 1, 4, 7 and 10.
     */
    private static int sample(NativeImage frame, DesktopPixels pixels, int x0, int y0, int x1,
            int y1, int wallpaperArgb) {
        int red = 0;
        int green = 0;
        int blue = 0;
        for (int oy = 0; oy < 4; oy++) {
            int y = y0 + (2 * oy + 1) * (y1 - y0) / 8;
            for (int ox = 0; ox < 4; ox++) {
                int x = x0 + (2 * ox + 1) * (x1 - x0) / 8;
                if (pixels.hasDesktopAt(x, y)) {
                    // Captured pixels are ABGR, so red is the low byte; the wallpaper is ARGB, so
                    // its red is at bits 16–23.
                    int abgr = PhoneDesktopCapture.readAbgr(frame, x, y);
                    red += abgr & 0xFF;
                    green += abgr >> 8 & 0xFF;
                    blue += abgr >> 16 & 0xFF;
                } else {
                    red += wallpaperArgb >> 16 & 0xFF;
                    green += wallpaperArgb >> 8 & 0xFF;
                    blue += wallpaperArgb & 0xFF;
                }
            }
        }
        // Sixteen samples were summed, so dividing by 16 gives their mean per channel.
        return red / 16 << 16 | green / 16 << 8 | blue / 16;
    }

    /**
     * Applies the 1-4-6-4-1 kernel along one axis; its weights sum to 16, which keeps brightness
     * unchanged. Edge texels are repeated rather than read out of range.
     */
    private static int[] blur(int[] source, int width, int height, boolean horizontal) {
        int[] out = new int[source.length];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int red = 0;
                int green = 0;
                int blue = 0;
                for (int i = 0; i < BLUR_WEIGHTS.length; i++) {
                    int offset = i - BLUR_WEIGHTS.length / 2;
                    int sx = horizontal ? Math.max(0, Math.min(width - 1, column + offset)) : column;
                    int sy = horizontal ? row : Math.max(0, Math.min(height - 1, row + offset));
                    int pixel = source[sy * width + sx];
                    int weight = BLUR_WEIGHTS[i];
                    red += (pixel >> 16 & 0xFF) * weight;
                    green += (pixel >> 8 & 0xFF) * weight;
                    blue += (pixel & 0xFF) * weight;
                }
                out[row * width + column] = red / 16 << 16 | green / 16 << 8 | blue / 16;
            }
        }
        return out;
    }

    /**
     * Bicubic upscaling to full screen size hides the blocky low-resolution grid before upload.
     */
    private static ImageCodec.Texture uploadDesktop(BufferedImage small, int width, int height) {
        BufferedImage smooth = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D renderer = smooth.createGraphics();
        try {
            renderer.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            renderer.drawImage(small, 0, 0, width, height, null);
        } finally {
            renderer.dispose();
        }
        NativeImage pixels = new NativeImage(width, height, false);
        try {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int argb = smooth.getRGB(x, y);
                    // Swaps red and blue from ARGB into the ABGR layout NativeImage expects and
                    // forces full opacity.
                    int alphaAbgr = 0xFF000000 | (argb & 0xFF) << 16 | argb & 0xFF00
                            | argb >> 16 & 0xFF;
                    pixels.setPixelABGR(x, y, alphaAbgr);
                }
            }
            return ImageCodec.upload(pixels, "home_folder_desktop_");
        } catch (RuntimeException | Error e) {
            pixels.close();
            throw e;
        }
    }

    /**
     * Draws an antialiased rounded square from a signed distance field. For radius 10 the design
     * size is 24 and the texture is 96 texels. The inner rectangle extends 2 units each side of
     * the centre, and signed is the distance outside the rounded edge, negative inside.
     */
    private static ImageCodec.Texture createFrostedTexture(int radius) {
        int designSize = radius * 2 + 4;
        int size = designSize * PANEL_TEXTURE_SCALE;
        double half = designSize / 2.0;
        double edge = half - radius;
        NativeImage image = new NativeImage(size, size, false);
        for (int y = 0; y < size; y++) {
            double localY = Math.max(0d, Math.abs((y + 0.5d) / PANEL_TEXTURE_SCALE - half) - edge);
            for (int x = 0; x < size; x++) {
                double localX = Math.max(0d, Math.abs((x + 0.5d) / PANEL_TEXTURE_SCALE - half) - edge);
                double signed = Math.hypot(localX, localY) - radius;
                // Coverage fades from 1 to 0 across one texel around the edge, so a texel centred
                // exactly on the edge gets half coverage.
                double coverage = Math.max(0d, Math.min(1d, 0.5d - signed * PANEL_TEXTURE_SCALE));
                // Inset reaches 1 half a texel inside the edge, giving a rim of 55 alpha against
                // the 39 interior. On the edge itself alpha is round(0.5 × 55), which is 28.
                double inset = Math.max(0d, Math.min(1d, (signed + 0.75d) * PANEL_TEXTURE_SCALE));
                int alpha = (int) Math.round(coverage
                        * (PANEL_FILL_ALPHA + (PANEL_RIM_ALPHA - PANEL_FILL_ALPHA) * inset));
                image.setPixelABGR(x, y, alpha << 24 | PANEL_TINT_ABGR);
            }
        }
        return ImageCodec.upload(image, "home_folder_frosted_panel_");
    }
}
