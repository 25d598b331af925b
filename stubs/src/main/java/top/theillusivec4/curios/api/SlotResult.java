// Stand-in for Curios' top.theillusivec4.curios.api.SlotResult: a curio slot and what it holds.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {}
