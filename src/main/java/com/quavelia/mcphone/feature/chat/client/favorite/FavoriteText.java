package com.quavelia.mcphone.feature.chat.client.favorite;

import java.util.UUID;

/** One saved message text; the key is the id of the message it was saved from. */
public record FavoriteText(UUID key, String senderName, String sourceName, String text) {}
