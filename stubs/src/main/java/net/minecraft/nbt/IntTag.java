// Stand-in for Minecraft's net.minecraft.nbt.IntTag: a int tag.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    private IntTag(int value) { super(value); }

    public static IntTag valueOf(int value) { return new IntTag(value); }
}
