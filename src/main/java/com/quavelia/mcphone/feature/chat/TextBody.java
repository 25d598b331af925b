package com.quavelia.mcphone.feature.chat;

import java.util.Objects;

/** Text of a chat message, at most 256 characters like the wire. */
public record TextBody(String text) implements ChatBody {
    public TextBody {
        if (Objects.requireNonNull(text).length() > 256) throw new IllegalArgumentException("聊天文本超限");
    }
}
