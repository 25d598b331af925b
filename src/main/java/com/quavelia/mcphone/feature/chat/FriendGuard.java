package com.quavelia.mcphone.feature.chat;

import com.quavelia.mcphone.core.PhoneItem;

import net.minecraft.server.level.ServerPlayer;

/** Server-side gate of the chat features: only a player carrying a phone may use them. */
public final class FriendGuard {
    private FriendGuard() {
    }

    public static boolean carriesPhone(ServerPlayer player) {
        return PhoneItem.isCarriedBy(player);
    }
}
