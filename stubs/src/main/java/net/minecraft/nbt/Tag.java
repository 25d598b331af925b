// Stand-in for Minecraft's net.minecraft.nbt.Tag: one value of a saved-data tree.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
