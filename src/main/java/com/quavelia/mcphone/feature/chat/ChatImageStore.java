package com.quavelia.mcphone.feature.chat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * PNG checks, and on the client the image bytes the server sent (or that this client uploaded),
 * kept for the screens: the newest 32, an empty array for an image the server no longer has.
 */
public final class ChatImageStore {
    private ChatImageStore() {}

    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
    private static final Map<UUID, byte[]> IMAGES = new LinkedHashMap<>(16, 0.75F, true) {
        @Override protected boolean removeEldestEntry(Map.Entry<UUID, byte[]> eldest) { return size() > 32; }
    };

    /** The PNG signature, an IHDR chunk first and an IEND chunk last. */
    public static boolean looksLikePng(byte[] data) {
        if (data.length < SIGNATURE.length + 25 + 12) return false;
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (data[i] != SIGNATURE[i]) return false;
        }
        return chunk(data, 8, 13, "IHDR") && chunk(data, data.length - 12, 0, "IEND");
    }

    private static boolean chunk(byte[] data, int at, int length, String type) {
        int declared = (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | data[at + 3] & 0xFF;
        return declared == length && new String(data, at + 4, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals(type);
    }

    public static synchronized void put(UUID id, byte[] png) {
        IMAGES.put(id, png.clone());
    }

    /** The bytes, an empty array when the image is gone, or null when not received. */
    public static synchronized byte[] get(UUID id) {
        return IMAGES.get(id);
    }

    public static synchronized void clear() {
        IMAGES.clear();
    }
}
