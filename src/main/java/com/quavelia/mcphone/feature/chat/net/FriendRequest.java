package com.quavelia.mcphone.feature.chat.net;

import java.util.UUID;

/** A player who asked to be friends, as the "new friends" page lists them. */
public record FriendRequest(UUID id, String name) {
}
