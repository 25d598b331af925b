// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots, the selected one, the off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(List.of(ItemStack.EMPTY));
    public int selected;

    /**
     * Reads any slot from 0 to 35; Minecraft gives the empty stack outside hotbar slots 0 to 8.
     */
    public ItemStack getSelected() { return items.get(selected); }

    public boolean contains(Predicate<ItemStack> predicate) {
        return items.stream().anyMatch(predicate) || offhand.stream().anyMatch(predicate);
    }
}
