/*
 * Changes arrow flight from config values: it replaces the gravity an arrow reports with 0.05
 * times a multiplier, and at the end of each tick it rescales a flying arrow's motion so that its
 * drag becomes the normal drag times an air or fluid multiplier. The two injections are
 * independent and read their config value on every call. Each one leaves the game untouched when
 * its multiplier is exactly 1.0.
 */
package com.belviza.betterarrow.mixin;

import com.belviza.betterarrow.Config;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractArrow.class)
public abstract class AbstractArrowTickMixin {
    @Shadow
    protected boolean inGround;

    @Inject(method = "getDefaultGravity", at = @At("HEAD"), cancellable = true)
    private void betterarrow$scaleArrowGravity(CallbackInfoReturnable<Double> cir) {
        double gravityMultiplier = Config.GRAVITY_MULTIPLIER.get();
        // At exactly 1.0 the method runs as normal, so the game's own gravity is kept instead of a
        // hard-coded 0.05; a multiplier of 2.0 returns 0.1.
        if (gravityMultiplier == 1.0) {
            return;
        }
        // 原版箭矢重力为 0.05
        cir.setReturnValue(0.05 * gravityMultiplier);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void betterarrow$applyDragMultiplier(CallbackInfo ci) {
        AbstractArrow self = (AbstractArrow) (Object) this;
        // Removed, grounded or lodged arrows keep their motion as it is.
        if (self.isRemoved() || self.onGround() || inGround) {
            return;
        }

        boolean inFluid = self.isInWater();
        double multiplier = inFluid ? Config.FLUID_DRAG_MULTIPLIER.get() : Config.AIR_DRAG_MULTIPLIER.get();

        if (multiplier == 1.0) {
            return;
        }

        // 1. 确定原版的阻力系数
        // 原版在空气中是 0.99，在水中是 0.6
        double vanilla = inFluid ? 0.6 : 0.99;
        // An air multiplier of 0.5 gives 0.495, and a multiplier of 1.02 gives 1.0098, which the
        // clamp below cuts to 0.999999.
        double adjusted = vanilla * multiplier;

        // 2. 将系数限制在 0.0 到 0.999999 之间，
        // 避免出现负的系数（反向推力）或不再衰减的速度。
        adjusted = Mth.clamp(adjusted, 0.0, 0.999999);

        // 3. 计算相对原版已应用阻力的乘数比例
        double ratio = adjusted / vanilla;

        // 比例为 1 时无需改动
        if (ratio == 1.0) return;

        // 4. 应用乘数
        Vec3 motion = self.getDeltaMovement();
        // The motion already carries the normal drag, so scaling it by the ratio makes the net
        // factor equal to adjusted; in air at 0.5 the ratio is 0.5 and the speed is halved again
        // each tick.
        self.setDeltaMovement(motion.scale(ratio));
    }
}
