// Stand-in for Minecraft's CrossbowItem: fires a projectile along the shooter's look.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public class CrossbowItem {
    public void shootProjectile(LivingEntity shooter, Projectile projectile, int index, float velocity, float inaccuracy, float angle, LivingEntity target) {
        Vec3 look = shooter.getLookAngle();
        projectile.shoot(look.x, look.y, look.z, velocity, inaccuracy);
    }
}
