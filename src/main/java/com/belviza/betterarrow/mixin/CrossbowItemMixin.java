/*
 * After a crossbow fires, adds part of the shooting player's own movement to the velocity of an
 * arrow. Other shooters and other projectiles are skipped. The share is VELOCITY_MULTIPLIER, and
 * the change is skipped when that value is zero.
 */
package com.belviza.betterarrow.mixin;

import com.belviza.betterarrow.Config;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CrossbowItem.class)
public abstract class CrossbowItemMixin {

    @Inject(method = "shootProjectile", at = @At("TAIL"))
    private void betterarrow$addShooterVelocityForCrossbow(LivingEntity shooter,
                                                           Projectile projectile,
                                                           int index,
                                                           float velocity,
                                                           float inaccuracy,
                                                           float angle,
                                                           LivingEntity target,
                                                           CallbackInfo ci) {
        if (!(shooter instanceof Player player)) {
            return;
        }

        if (!(projectile instanceof AbstractArrow)) {
            return;
        }

        double velocityMultiplier = Config.VELOCITY_MULTIPLIER.get();
        // A zero multiplier would only add a zero vector, so the method returns early instead.
        if (velocityMultiplier == 0.0) {
            return;
        }

        Vec3 known = player.getKnownMovement();
        // Vertical movement counts only while airborne; standing on ground with known (0.2, -0.08,
        // 0) and a multiplier of 0.5 adds (0.1, 0, 0).
        double y = player.onGround() ? 0.0 : known.y;
        Vec3 addition = new Vec3(
                known.x * velocityMultiplier,
                y * velocityMultiplier,
                known.z * velocityMultiplier
        );

        // This runs at TAIL, so the addition lands on the velocity that shootProjectile has
        // already set instead of being overwritten by it.
        projectile.setDeltaMovement(projectile.getDeltaMovement().add(addition));
    }
}
