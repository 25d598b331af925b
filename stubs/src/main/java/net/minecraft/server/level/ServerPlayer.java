// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server with its connection.
package net.minecraft.server.level;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Where payloads sent to this player go (set by the host); null once disconnected. */
    public Consumer<CustomPacketPayload> connection;

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public boolean hasDisconnected() { return connection == null; }
}
