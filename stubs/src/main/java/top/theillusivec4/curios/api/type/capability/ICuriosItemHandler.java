// Stand-in for Curios' top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: an entity's curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter);

    Optional<SlotResult> findCurio(String identifier, int index);

    void setEquippedCurio(String identifier, int index, ItemStack stack);

    default boolean isEquipped(Predicate<ItemStack> filter) {
        return findFirstCurio(filter).isPresent();
    }
}
