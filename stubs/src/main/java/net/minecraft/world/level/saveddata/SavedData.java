// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData: data kept with the world, saved when dirty.
package net.minecraft.world.level.saveddata;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag);

    public void setDirty() { setDirty(true); }

    public void setDirty(boolean dirty) { this.dirty = dirty; }

    public boolean isDirty() { return dirty; }

    /** How the storage makes a fresh instance and loads a saved one. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, Function<CompoundTag, T> deserializer) {}
}
