package com.quavelia.mcphone.feature.chat.group;

import io.netty.handler.codec.DecoderException;

/** Outcome of a group request. Wire ids are explicit so reordering the constants keeps the protocol. */
public enum GroupStatus {
    OK(0), INVALID(1), NOT_MEMBER(2), UNAVAILABLE(3), BUSY(4), NO_PHONE(5), INVITATION_GONE(6),
    OWNER_REQUIRED(7), LIMIT(8);

    private final int wireId;

    GroupStatus(int wireId) {
        this.wireId = wireId;
    }

    public int wireId() {
        return wireId;
    }

    public String key() {
        return "mcphone.chat.group.status." + name().toLowerCase(java.util.Locale.ROOT);
    }

    public static GroupStatus fromWire(int id) {
        for (GroupStatus status : values()) {
            if (status.wireId == id) return status;
        }
        throw new DecoderException("未知群状态 " + id);
    }
}
