// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one world, its players and the server task queue.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements Executor {
    private final Path worldFolder;
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    /** Tasks handed to the server thread; the host runs them on a server tick. */
    public final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldFolder));
    }

    public PlayerList getPlayerList() { return playerList; }

    public ServerLevel overworld() { return overworld; }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.getId()); }

    @Override public void execute(Runnable task) { tasks.add(task); }
}
