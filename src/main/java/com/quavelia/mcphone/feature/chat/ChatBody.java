package com.quavelia.mcphone.feature.chat;

/** What a chat message carries: text or an image. */
public sealed interface ChatBody permits TextBody, ImageBody {
}
