// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: an immutable number tag (byte, int, long).
package net.minecraft.nbt;

import java.util.Objects;

public abstract class NumericTag implements Tag {
    private final Number value;

    NumericTag(Number value) { this.value = value; }

    public Number getAsNumber() { return value; }

    public int getAsInt() { return value.intValue(); }

    @Override public Tag copy() { return this; }

    @Override public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).value.equals(value);
    }

    @Override public int hashCode() { return Objects.hash(getClass(), value); }

    /**
     * This prints the bare number; real byte and long tags add suffixes, such as 1b and 1L.
     */
    @Override public String toString() { return value.toString(); }
}
