/*
 * Defines the phone item: using it opens PhoneScreen on the client, and isCarriedBy tells whether
 * a player has a phone in the inventory or in a Curios slot. Both checks share isPhone, which
 * matches any stack whose item is a PhoneItem.
 */
package com.quavelia.mcphone.core;

import com.quavelia.mcphone.core.client.PhoneScreen;
import com.quavelia.mcphone.platform.CuriosInventories;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** 手机物品（mcphone:phone）。 */
public class PhoneItem extends Item {
    public PhoneItem(Properties properties) {
        super(properties);
    }

    /** Using the phone opens the phone screen on the client. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Only the client opens the screen; the server returns the same success result and does
        // nothing else.
        if (level.isClientSide()) PhoneScreen.open();
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    /** A phone in the inventory or worn in a Curios slot. */
    public static boolean isCarriedBy(Player player) {
        // Curios slots are searched only when the inventory holds no phone.
        return player.getInventory().contains(PhoneItem::isPhone) || CuriosInventories.isEquipped(player, PhoneItem::isPhone);
    }

    private static boolean isPhone(ItemStack stack) {
        return stack.getItem() instanceof PhoneItem;
    }
}
