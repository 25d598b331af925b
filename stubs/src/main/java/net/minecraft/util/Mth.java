// Stand-in for Minecraft's net.minecraft.util.Mth: math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
