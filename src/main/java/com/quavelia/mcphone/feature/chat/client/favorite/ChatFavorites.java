package com.quavelia.mcphone.feature.chat.client.favorite;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/** The favorites of the player now using the client, in the game folder. */
public final class ChatFavorites {
    private static FavoriteStore store;
    private static Path file;

    private ChatFavorites() {}

    /** Throws IllegalStateException without a player. */
    public static synchronized FavoriteStore current() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) throw new IllegalStateException("no player");
        UUID player = mc.player.getUUID();
        Path next = mc.gameDirectory.toPath().resolve("mcphone").resolve("favorites").resolve(player + ".json");
        if (!next.equals(file)) { file = next; store = new FavoriteStore(next); }
        return store;
    }
}
