package com.quavelia.mcphone.platform;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Player calls whose form differs between game versions. */
public final class PlayerAccess {
    private PlayerAccess() {}

    /** Shows a message to the player, above the hotbar when actionBar is true. */
    public static void message(Player player, Component message, boolean actionBar) {
        player.displayClientMessage(message, actionBar);
    }
}
