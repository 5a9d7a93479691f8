/*
 * Intercepts the vector that shootFromRotation passes to setDeltaMovement for an arrow shot by a
 * player, and swaps the shooter-movement part inside it for a scaled copy. The aimed launch
 * velocity is kept.
 */
package com.belviza.betterarrow.mixin;

import com.belviza.betterarrow.Config;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(Projectile.class)
public abstract class ProjectileShootFromRotationMixin {

    // 只对弓/弩箭（AbstractArrow）的 shooterAddition 做缩放
    @ModifyArg(
            method = "shootFromRotation",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/projectile/Projectile;setDeltaMovement(Lnet/minecraft/world/phys/Vec3;)V"
            )
    )
    private Vec3 betterarrow$scaleShooterMovementAddedInShootFromRotation(Vec3 original) {
        Projectile self = (Projectile) (Object)this;
        if (!(self.getOwner() instanceof Player player)) {
            return original;
        }

        if (!(self instanceof AbstractArrow)) {
            return original;
        }

        double velocityMultiplier = Config.VELOCITY_MULTIPLIER.get();
        // At 1.0 the scaled addition would equal the unscaled one, so the vector passes through
        // unchanged.
        if (velocityMultiplier == 1.0) {
            return original;
        }

        Vec3 known = player.getKnownMovement();
        double y = player.onGround() ? 0.0 : known.y;
        // This must match the addition already inside original, with y zeroed on ground, for the
        // subtraction below to leave only the launch velocity.
        Vec3 vanillaAddition = new Vec3(known.x, y, known.z);

        // original 里已经包含 vanillaAddition；我们用它减去 vanilla，再加上缩放后的 addition
        Vec3 base = original.subtract(vanillaAddition);
        Vec3 scaledAddition = vanillaAddition.scale(velocityMultiplier);
        // Example: original (1.0, 0.3, 0.2), airborne known (0.2, 0.1, 0) and a multiplier of 0.5
        // give a base of (0.8, 0.2, 0.2) and a result of (0.9, 0.25, 0.2).
        return base.add(scaledAddition);
    }
}
