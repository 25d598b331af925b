/*
 * Wraps the Curios API lookup of an entity's accessory inventory and answers common queries on it.
 * Each method goes through of(); for an entity without a Curios handler they yield false, an empty
 * Optional, ItemStack.EMPTY, or no change.
 */
package com.quavelia.mcphone.platform;

import com.quavelia.mcphone.compat.CuriosCompat;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * 对 Curios 饰品栏的访问封装。
 */
public final class CuriosInventories {
    private CuriosInventories() {
    }

    public static Optional<ICuriosItemHandler> of(LivingEntity entity) {
        return CuriosApi.getCuriosInventory(entity);
    }

    public static boolean isSupported() {
        // Always true, because this class calls the Curios API directly.
        return true;
    }

    public static boolean isEquipped(LivingEntity entity, Predicate<ItemStack> predicate) {
        return of(entity).map(handler -> handler.isEquipped(predicate)).orElse(false);
    }

    public static Optional<CuriosCompat.CurioSlotRef> find(LivingEntity entity, Predicate<ItemStack> predicate) {
        // Only the first match is reported, as its slot identifier and its index within that slot
        // type.
        return of(entity).flatMap(handler -> handler.findFirstCurio(predicate))
                .map(found -> new CuriosCompat.CurioSlotRef(
                        found.slotContext().identifier(), found.slotContext().index()));
    }

    public static ItemStack get(LivingEntity entity, String slot, int index) {
        return of(entity).flatMap(handler -> handler.findCurio(slot, index))
                .map(reference -> reference.stack()).orElse(ItemStack.EMPTY);
    }

    public static void set(LivingEntity entity, String slot, int index, ItemStack stack) {
        // Does nothing when the entity has no Curios inventory.
        of(entity).ifPresent(handler -> handler.setEquippedCurio(slot, index, stack));
    }
}
