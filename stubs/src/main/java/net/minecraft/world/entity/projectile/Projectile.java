// Stand-in for Minecraft's Projectile: an owned entity launched by shoot and shootFromRotation.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    /**
     * Spread per unit of inaccuracy: the deviation of each axis, as a part of the unit direction.
     */
    private static final double SPREAD = 0.017;

    private Entity owner;

    protected Projectile(Level level) {
        super(level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /**
     * Launches along (x, y, z) at the given speed, with a gaussian spread scaled by inaccuracy.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 movement = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * SPREAD * inaccuracy,
                        random.nextGaussian() * SPREAD * inaccuracy,
                        random.nextGaussian() * SPREAD * inaccuracy)
                .scale(velocity);
        this.setDeltaMovement(movement);
    }

    /**
     * Launches along the rotation, then adds the shooter's known movement; its y only while the
     * shooter is airborne.
     */
    public void shootFromRotation(Entity shooter, float x, float y, float z, float velocity, float inaccuracy) {
        Vec3 direction = Vec3.directionFromRotation(x, y);
        this.shoot(direction.x, direction.y, direction.z, velocity, inaccuracy);
        Vec3 known = shooter.getKnownMovement();
        this.setDeltaMovement(this.getDeltaMovement().add(known.x, shooter.onGround() ? 0.0 : known.y, known.z));
    }
}
