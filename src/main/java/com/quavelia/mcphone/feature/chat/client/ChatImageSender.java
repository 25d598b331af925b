package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.feature.chat.ChatImageStore;
import com.quavelia.mcphone.feature.chat.ImageBody;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;
import com.quavelia.mcphone.feature.chat.group.net.GroupReply;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Client side of group images: sends a PNG as Upload chunks and fetches the bytes of image
 * messages that arrive. The server answers an upload with the image message (tagged with the
 * upload's request id) or a Result.
 */
public final class ChatImageSender {
    private ChatImageSender() {}

    private static final int CHUNK = 16384;
    /** Uploads waiting for their message: request id to the PNG, kept for the new image id. */
    private static final Map<UUID, byte[]> UPLOADS = new HashMap<>();
    /** Uploads that ended: request id to "" when the image came back, or to the refusing Result's status key. */
    private static final Map<UUID, String> ENDED = new HashMap<>();

    public static void send(UUID request, UUID group, byte[] png, int width, int height, int frames, int frameMs) {
        int count = Math.max(1, (png.length + CHUNK - 1) / CHUNK);
        UPLOADS.put(request, png.clone());
        for (int index = 0; index < count; index++) {
            GroupTransport.send(new GroupCommand.Upload(request, group, width, height, frames, frameMs, index, count,
                    Arrays.copyOfRange(png, index * CHUNK, Math.min(png.length, (index + 1) * CHUNK))));
        }
    }

    public static void onGroupMessage(GroupReply.Message reply) {
        var entry = reply.summary().last().orElse(null);
        if (entry == null || !(entry.message().body() instanceof ImageBody image)) return;
        byte[] own = UPLOADS.remove(reply.request());
        if (own != null) {
            ChatImageStore.put(image.image(), own);
            ENDED.put(reply.request(), "");
        } else if (ChatImageStore.get(image.image()) == null) {
            GroupTransport.send(new GroupCommand.Images(UUID.randomUUID(), reply.summary().id(), List.of(image.image())));
        }
    }

    /** A Result for an upload means it was refused. */
    public static void onGroupResult(GroupReply.Result reply) {
        if (UPLOADS.remove(reply.request()) != null) ENDED.put(reply.request(), reply.status().key());
    }

    /** Consumes how the upload ended; null while it has not. */
    public static String ended(UUID request) {
        return ENDED.remove(request);
    }
}
