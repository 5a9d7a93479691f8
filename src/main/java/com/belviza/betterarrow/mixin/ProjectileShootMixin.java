/*
 * Scales the launch speed and the spread of arrows owned by a player, through two hooks in
 * Projectile.shoot. One rewrites the first Vec3 local when it is stored, and the other rewrites
 * the inaccuracy argument at method entry. Both pass values through for other projectiles, for
 * other owners, and when their multiplier is 1.0.
 */
package com.belviza.betterarrow.mixin;

import com.belviza.betterarrow.Config;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(Projectile.class)
public abstract class ProjectileShootMixin {

    // 缩放初速度
    @ModifyVariable(
            method = "shoot",
            at = @At("STORE"),
            ordinal = 0
    )
    private Vec3 betterarrow$scaleInitialSpeed(Vec3 original) {
        Projectile self = (Projectile)(Object)this;

        if (!(self instanceof AbstractArrow)) {
            return original;
        }

        if (!(self.getOwner() instanceof Player)) {
            return original;
        }

        double initialSpeedMultiplier = Config.INITIAL_SPEED_MULTIPLIER.get();
        if (initialSpeedMultiplier == 1.0) {
            return original;
        }

        // Scaling the whole vector keeps its direction and changes only its length; a multiplier
        // of 1.5 turns a length of 3.0 into 4.5.
        return original.scale(initialSpeedMultiplier);
    }

    /**
     * ordinal 1 with argsOnly selects the second float parameter, the inaccuracy. It is changed at
     * HEAD, so every later use inside shoot sees the scaled value.
     */
    @ModifyVariable(
            method = "shoot",
            at = @At("HEAD"),
            ordinal = 1,
            argsOnly = true
    )
    private float betterarrow$scaleInaccuracy(float inaccuracy) {
        Projectile self = (Projectile)(Object)this;

        if (!(self instanceof AbstractArrow)) {
            return inaccuracy;
        }

        if (!(self.getOwner() instanceof Player)) {
            return inaccuracy;
        }

        double multiplier = Config.INACCURACY_MULTIPLIER.get();
        if (multiplier == 1.0) {
            return inaccuracy;
        }

        // A multiplier of 0.5 turns 1.0 into 0.5, and a multiplier of 0 removes the spread
        // entirely.
        return (float) (inaccuracy * multiplier);
    }
}
