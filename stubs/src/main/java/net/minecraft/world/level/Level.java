// Stand-in for Minecraft's net.minecraft.world.level.Level: a level on the client or the server side.
package net.minecraft.world.level;

import net.minecraft.server.MinecraftServer;

public abstract class Level {
    private final boolean clientSide;

    protected Level(boolean clientSide) { this.clientSide = clientSide; }

    public boolean isClientSide() { return clientSide; }

    /** The server running this level; null on the client. */
    public MinecraftServer getServer() { return null; }
}
