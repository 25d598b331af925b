/*
 * Base for phone data stored with the overworld: getOrCreate loads the named data from the
 * overworld's storage or builds a fresh instance, and saving goes through save to the subclass's
 * write.
 */
package com.quavelia.mcphone.core;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** 存在主世界里的手机数据（<name>.dat），由子类决定格式。 */
public abstract class PhoneSavedData extends SavedData {
    protected static <T extends PhoneSavedData> T getOrCreate(MinecraftServer server, String name, Supplier<T> create,
                                                             Function<CompoundTag, T> load) {
        // Always the overworld's storage, whatever dimension the caller is in.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(create, load), name);
    }

    protected abstract CompoundTag write(CompoundTag tag);

    /**
     * Final, so subclasses supply write instead of overriding save.
     */
    @Override
    public final CompoundTag save(CompoundTag tag) {
        return write(tag);
    }
}
