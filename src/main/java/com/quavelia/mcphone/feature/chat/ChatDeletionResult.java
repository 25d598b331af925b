package com.quavelia.mcphone.feature.chat;

import io.netty.handler.codec.DecoderException;

/** Outcome of deleting a message for oneself. Wire ids are explicit, not ordinals. */
public enum ChatDeletionResult {
    OK(0), NOT_FOUND(1), FORBIDDEN(2), BUSY(3), STORAGE_ERROR(4);
    private final int wireId;

    ChatDeletionResult(int wireId) {
        this.wireId = wireId;
    }

    public int wireId() {
        return wireId;
    }

    public static ChatDeletionResult fromWire(int id) {
        for (ChatDeletionResult result : values())
            if (result.wireId == id)
                return result;
        throw new DecoderException("非法删除结果 " + id);
    }
}
