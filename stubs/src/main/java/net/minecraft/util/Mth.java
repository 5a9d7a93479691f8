// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public class Mth {
    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float abs(float value) {
        return Math.abs(value);
    }

    /**
     * This stub gives the exact sine, unlike Minecraft's Mth.sin, which approximates it from a
     * lookup table.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }
}
