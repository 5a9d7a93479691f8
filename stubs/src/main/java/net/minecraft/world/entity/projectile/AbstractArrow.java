// Stand-in for Minecraft's AbstractArrow, made concrete: flies with drag and gravity and sticks in the ground.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AbstractArrow extends Projectile {
    /**
     * Stuck in a block, where it no longer moves.
     */
    protected boolean inGround;

    public AbstractArrow(Level level) {
        super(level);
    }

    /**
     * Moves by its motion, then slows it by the drag of air (0.99) or water (0.6) and pulls it
     * down by gravity. An arrow that reaches the ground at y = 0 stops there.
     */
    @Override
    public void tick() {
        super.tick();
        if (!inGround) {
            Vec3 motion = getDeltaMovement();
            Vec3 next = position().add(motion);
            if (next.y <= 0.0) {
                setPos(new Vec3(next.x, 0.0, next.z));
                setDeltaMovement(Vec3.ZERO);
                setOnGround(true);
                inGround = true;
            } else {
                setPos(next);
                double drag = isInWater() ? 0.6 : 0.99;
                setDeltaMovement(motion.scale(drag).add(0.0, -getDefaultGravity(), 0.0));
            }
        }
    }

    protected double getDefaultGravity() {
        return 0.05;
    }
}
