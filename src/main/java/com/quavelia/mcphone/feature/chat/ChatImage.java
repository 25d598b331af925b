package com.quavelia.mcphone.feature.chat;

/**
 * Size limits of a chat image. maxBytes matches what GroupImageFiles.read still returns
 * (64 * 1024 * 12), and maxChunks is that size in 16384-byte Upload chunks.
 */
public final class ChatImage {
    private ChatImage() {}

    public static int maxBytes() {
        return 64 * 1024 * 12;
    }

    public static int maxChunks() {
        return maxBytes() / 16384;
    }
}
