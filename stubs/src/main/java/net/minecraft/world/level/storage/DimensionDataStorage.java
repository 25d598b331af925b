// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: the saved data of a world.
// The saved tags stay in memory for the life of the JVM, keyed by world folder (no files are written).
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final Map<Path, Map<String, CompoundTag>> SAVED = new HashMap<>();
    private final Map<String, CompoundTag> saved;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path worldFolder) {
        saved = SAVED.computeIfAbsent(worldFolder.toAbsolutePath().normalize(), k -> new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, k -> {
            CompoundTag tag = saved.get(name);
            return tag == null ? factory.constructor().get() : factory.deserializer().apply(tag.copy());
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                saved.put(name, data.save(new CompoundTag()).copy());
                data.setDirty(false);
            }
        });
    }
}
