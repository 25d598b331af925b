/*
 * Finds the client's game directory through the running Minecraft instance and resolves phone
 * locations inside it. The nullable accessor returns null until that directory exists.
 */
package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.core.PhonePaths;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

/** Client-side game-directory accessors. */
public final class ClientPaths {
    private ClientPaths() {}

    public static Path gameDirectoryOrNull() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft != null && minecraft.gameDirectory != null ? minecraft.gameDirectory.toPath() : null;
    }

    public static Path gameDirectory() {
        Path directory = gameDirectoryOrNull();
        // Strict callers fail fast with IllegalStateException instead of receiving a null path.
        if (directory == null) throw new IllegalStateException("客户端游戏目录尚未初始化");
        return directory;
    }

    public static Path resolve(PhonePaths location) {
        return location.in(gameDirectory());
    }
}
