// Stand-in for Minecraft's net.minecraft.world.entity.Entity: an entity with an id, a name and a level.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final UUID uuid;
    private final String name;
    private final Level level;

    protected Entity(Level level, UUID uuid, String name) {
        this.level = level;
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }

    public Component getName() { return Component.literal(name); }

    public Level level() { return level; }
}
