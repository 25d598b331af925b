// Stand-in for Minecraft's net.minecraft.nbt.LongTag: a long tag.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long value) { super(value); }

    public static LongTag valueOf(long value) { return new LongTag(value); }
}
