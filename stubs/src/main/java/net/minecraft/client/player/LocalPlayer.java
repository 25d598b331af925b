// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player, in a client-side level.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid, String name) {
        super(new Level(true) {}, uuid, name);
    }
}
