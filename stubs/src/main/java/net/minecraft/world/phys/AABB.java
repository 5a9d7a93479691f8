// Stand-in for Minecraft's AABB: an axis-aligned box between two corners.
package net.minecraft.world.phys;

/**
 * Box with sorted corners; contains includes min faces, excludes max faces.
 */
public class AABB {
    private final Vec3 min;
    private final Vec3 max;

    public AABB(Vec3 a, Vec3 b) {
        min = new Vec3(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z));
        max = new Vec3(Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    public AABB inflate(double amount) {
        return new AABB(min.add(-amount, -amount, -amount), max.add(amount, amount, amount));
    }

    public boolean contains(Vec3 p) {
        return p.x >= min.x && p.x < max.x && p.y >= min.y && p.y < max.y && p.z >= min.z && p.z < max.z;
    }
}
