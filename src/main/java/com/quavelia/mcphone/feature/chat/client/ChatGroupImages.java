/*
 * Sends a picture file to a group as an upload and draws group image messages from bytes held in
 * ChatImageStore. send checks the file against the size limit, the PNG signature and a successful
 * decode, then hands it to ChatImageSender and returns a status key for the caller. draw decodes
 * stored bytes into a texture once and caches it. While the bytes are missing it draws a
 * placeholder and asks the group for them, at most once per 5 s per image. Both maps are static
 * and shared by every call.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.core.client.ImageCodec;
import com.quavelia.mcphone.feature.chat.ChatImage;
import com.quavelia.mcphone.feature.chat.ChatImageStore;
import com.quavelia.mcphone.feature.chat.ImageBody;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Group images on the conversation page: a screenshot sent as PNG, and members' images drawn from their bytes. */
final class ChatGroupImages {
    /**
     * Static helpers only; no instances.
     */
    private ChatGroupImages() {}

    /** Textures of the images drawn lately; the eldest is released past 16. */
    private static final Map<UUID, ImageCodec.Texture> TEXTURES = new LinkedHashMap<>(16, 0.75F, true) {
        // Access order (the constructor's true argument) makes each get count as a use. The entry
        // evicted is therefore the image drawn longest ago, and its texture is released before the
        // entry goes. For example, the 17th distinct image frees the least recently drawn one.
        @Override protected boolean removeEldestEntry(Map.Entry<UUID, ImageCodec.Texture> eldest) {
            if (size() <= 16) return false;
            ImageCodec.release(eldest.getValue());
            return true;
        }
    };
    /**
     * Image id to the time in ms its bytes were last asked for; it spaces out repeated requests.
     */
    private static final Map<UUID, Long> ASKED = new HashMap<>();

    /** Sends the PNG to the group as the upload request; returns the status key to show. */
    static String send(UUID group, Path file, UUID request) {
        byte[] png;
        BufferedImage image;
        try {
            png = Files.readAllBytes(file);
            // The size is checked before decoding, so an oversized file is never parsed.
            if (png.length > ChatImage.maxBytes()) return "mcphone.chat.image.too_large";
            // Data without the PNG signature skips ImageIO. ImageIO.read returns null for data it
            // cannot decode, and both cases end as not_png.
            image = ChatImageStore.looksLikePng(png) ? ImageIO.read(new ByteArrayInputStream(png)) : null;
        } catch (IOException e) {
            return "mcphone.chat.image.unreadable";
        }
        if (image == null) return "mcphone.chat.image.not_png";
        // Sent as a still image: one frame, 0 ms frame time, with the decoded width and height.
        ChatImageSender.send(request, group, png, image.getWidth(), image.getHeight(), 1, 0);
        return "mcphone.chat.image.sending";
    }

    /** Draws the image in the box, or a placeholder while its bytes are asked for (again after 5 s). */
    static void draw(GuiGraphics g, Font font, UUID group, ImageBody body, int x, int y, int w, int h) {
        ImageCodec.Texture texture = TEXTURES.get(body.image());
        // Bytes are looked up only when no texture is cached.
        byte[] png = texture == null ? ChatImageStore.get(body.image()) : null;
        // An empty array is not decoded; it falls through to the gone placeholder.
        if (texture == null && png != null && png.length > 0) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
                if (image != null) {
                    texture = ImageCodec.upload(ImageCodec.toNative(image), "chat_image_");
                    TEXTURES.put(body.image(), texture);
                }
            } catch (IOException ignored) {
                // drawn as gone below
            }
        }
        if (texture != null) {
            GuiUtil.drawTexture(g, texture.location(), x, y, w, h, texture.width(), texture.height());
            return;
        }
        g.fill(x, y, x + w, y + h, 0x80303030);
        // A non-null png here means the bytes were present but gave no texture (empty, undecodable
        // or an I/O error), so the image is shown as gone. Null means the bytes have not arrived
        // yet.
        boolean gone = png != null;
        ChatUi.buttonText(g, font, Component.translatable(gone ? "mcphone.chat.image.gone" : "mcphone.chat.conversation.image").getString(),
                x + w / 2.0F, y + h / 2.0F, 0.6F, FontPalette.dim());
        long now = System.currentTimeMillis();
        // Asks only while the bytes are absent. An image never asked for defaults to 0, so its
        // first draw asks at once; after that it asks once more than 5000 ms have passed since the
        // last request.
        if (png == null && now - ASKED.getOrDefault(body.image(), 0L) > 5000) {
            ASKED.put(body.image(), now);
            // Each request carries a fresh random id.
            GroupTransport.send(new GroupCommand.Images(UUID.randomUUID(), group, List.of(body.image())));
        }
    }
}
