// Stand-in for Minecraft's net.minecraft.world.item.ItemStack: a count of one item type.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private final int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }

    /**
     * Gives null for an empty stack, where Minecraft gives the air item.
     */
    public Item getItem() { return isEmpty() ? null : item; }

    public ItemStack copy() { return isEmpty() ? EMPTY : new ItemStack(item, count); }
}
