// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity with hands.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /**
     * Abstract here; Minecraft's LivingEntity reads it from the equipment slots.
     */
    public abstract ItemStack getItemInHand(InteractionHand hand);
}
