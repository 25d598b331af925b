// Stand-in for Minecraft's net.minecraft.nbt.CompoundTag: named tags, the root of every saved-data file.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Tag put(String key, Tag value) { return tags.put(key, value); }

    public Tag get(String key) { return tags.get(key); }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public void putInt(String key, int value) { tags.put(key, IntTag.valueOf(value)); }

    public int getInt(String key) { return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0; }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    /** Copies every tag of other into this one, merging nested compounds. */
    public CompoundTag merge(CompoundTag other) {
        other.tags.forEach((k, v) -> {
            if (v instanceof CompoundTag c && tags.get(k) instanceof CompoundTag mine) mine.merge(c);
            else tags.put(k, v.copy());
        });
        return this;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }

    @Override public int hashCode() { return tags.hashCode(); }

    /**
     * This prints the Java map form {key=value}, not the SNBT text {key:value} of the real tag.
     */
    @Override public String toString() { return tags.toString(); }
}
