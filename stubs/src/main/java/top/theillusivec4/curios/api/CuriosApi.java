// Stand-in for Curios' top.theillusivec4.curios.api.CuriosApi: players get a curio inventory, kept per entity.
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    /**
     * Kept only in memory by entity, so curios are not saved with the player, unlike Curios, which
     * stores them in the entity's data.
     */
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        return Optional.of(INVENTORIES.computeIfAbsent(entity, k -> new Slots()));
    }

    /** Slots by type id; a slot type grows as stacks are put into it. */
    private static final class Slots implements ICuriosItemHandler {
        private final Map<String, List<ItemStack>> slots = new LinkedHashMap<>();

        @Override
        public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
            for (Map.Entry<String, List<ItemStack>> type : slots.entrySet())
                for (int i = 0; i < type.getValue().size(); i++)
                    if (filter.test(type.getValue().get(i)))
                        return Optional.of(new SlotResult(new SlotContext(type.getKey(), i), type.getValue().get(i)));
            return Optional.empty();
        }

        @Override
        public Optional<SlotResult> findCurio(String identifier, int index) {
            List<ItemStack> type = slots.get(identifier);
            return type == null || index < 0 || index >= type.size() ? Optional.empty()
                    : Optional.of(new SlotResult(new SlotContext(identifier, index), type.get(index)));
        }

        @Override
        public void setEquippedCurio(String identifier, int index, ItemStack stack) {
            // Creates the slot type and pads it with empty stacks up to the index, whereas Curios
            // only fills slots its configured slot types already have.
            List<ItemStack> type = slots.computeIfAbsent(identifier, k -> new ArrayList<>());
            while (type.size() <= index) type.add(ItemStack.EMPTY);
            type.set(index, stack);
        }
    }
}
