// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: a byte tag.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private ByteTag(byte value) { super(value); }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }
}
