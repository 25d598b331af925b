// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a player with an inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();
    /** Messages shown to this player (chat or action bar), in order; the host prints them. */
    public final List<String> shownMessages = new ArrayList<>();

    protected Player(Level level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    public Inventory getInventory() { return inventory; }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        shownMessages.add((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
