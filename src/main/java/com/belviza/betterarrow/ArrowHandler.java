/*
 * Adjusts arrow flight on the server: on joining a level each arrow's UUID is marked pending
 * (false) in processedArrows. On its first post-tick, processInitialVelocity scales the launch
 * velocity and adds the scaled velocity of a player owner, then the mark flips to true so this
 * runs once. Every airborne, out-of-water tick then nudges vertical velocity toward the configured
 * gravity and may send a trail particle. Touching ground or water removes the entry, so the map
 * holds arrows that were marked and have not yet landed.
 */
package com.belviza.betterarrow;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * 箭矢处理器
 * 负责处理箭矢发射时的初速度修改和飞行时的行为修改
 */
public class ArrowHandler {

    // 存储已经处理过初速度的箭矢，避免重复处理
    private final Map<UUID, Boolean> processedArrows = new ConcurrentHashMap<>();
    
    // 玩家速度缓存
    private final Map<UUID, Vec3> playerVelocityCache = new ConcurrentHashMap<>();
    
    // ===== 物理常量 =====
    // 箭类实体：重力加速度（nogravity=false 时生效）
    private static final double VANILLA_GRAVITY = 0.05;

    /**
     * 当箭矢加入世界时触发
     */
    @SubscribeEvent
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        
        // 只处理箭矢（包括普通箭、三叉戟等）
        if (!(entity instanceof AbstractArrow arrow)) {
            return;
        }
        
        // 只在服务端处理
        if (event.getLevel().isClientSide()) {
            return;
        }
        
        // 标记箭矢待处理
        processedArrows.put(arrow.getUUID(), false);
    }

    /**
     * 当箭矢飞行时触发
     * 用于修改箭矢的重力和初始速度
     */
    @SubscribeEvent
    public void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        
        // 只处理箭矢
        if (!(entity instanceof AbstractArrow arrow)) {
            return;
        }
        
        // 只在服务端处理
        if (arrow.level().isClientSide()) {
            return;
        }
        
        // 检查是否需要处理初速度
        Boolean processed = processedArrows.get(arrow.getUUID());
        // A null entry means the arrow was never marked on joining, or has already been dropped
        // after landing, so only an explicit false triggers the one-time velocity change.
        if (processed != null && !processed) {
            // 第一次 tick，处理初始速度
            processInitialVelocity(arrow);
            // Flipping to true keeps later ticks from scaling and adding player velocity again,
            // which would compound each tick.
            processedArrows.put(arrow.getUUID(), true);
        }
        
        // 只在箭矢飞行时处理（不在地面上，也不在水中）
        if (!arrow.onGround() && !arrow.isInWater()) {
            // Runs after the arrow's own tick (Post event), so the correction applies to the
            // velocity the arrow's update has just produced.
            applyGravityModification(arrow);

            // 在箭矢当前位置生成轨迹粒子
            generateTrailParticle(arrow);
        } else {
            // 箭矢落地或入水后，从处理列表中移除
            processedArrows.remove(arrow.getUUID());
        }
    }
    
    /**
     * 处理箭矢初始速度修改 - 叠加玩家速度
     * 遵循牛顿定律：子弹速度 = 玩家速度 + 发射速度
     */
    private void processInitialVelocity(AbstractArrow arrow) {
        Entity owner = arrow.getOwner();
        
        // 只处理玩家发射的箭
        if (!(owner instanceof Player player)) {
            return;
        }
        
        // 获取箭矢的初始速度（来自 Minecraft 发射逻辑）
        Vec3 arrowVelocity = arrow.getDeltaMovement();
        
        // 应用速度倍率
        double speedMultiplier = Config.INITIAL_SPEED_MULTIPLIER.get();
        // Launch velocity scaling, e.g. (0, 0, 3) with multiplier 2.0 becomes (0, 0, 6); the
        // config floor of 0.1 keeps the result from being zeroed.
        if (speedMultiplier != 1.0) {
            arrowVelocity = arrowVelocity.scale(speedMultiplier);
        }

        // 叠加玩家的速度（遵循牛顿定律）
        double velocityMultiplier = Config.VELOCITY_MULTIPLIER.get();
        // At 0 nothing is added; e.g. arrow (0, 0, 3), player (0.2, 0, 0) and multiplier 1.0 give
        // (0.2, 0, 3), while 0.5 gives (0.1, 0, 3).
        if (velocityMultiplier > 0) {
            Vec3 playerVelocity = player.getDeltaMovement();
            Vec3 velocityToAdd = playerVelocity.scale(velocityMultiplier);

            // 新速度 = 原始速度 + 玩家速度
            arrowVelocity = arrowVelocity.add(velocityToAdd);
        }

        // 设置新的速度
        arrow.setDeltaMovement(arrowVelocity);
        
        // 调试日志（仅在启用调试模式时输出）
        if (Config.DEBUG_MODE.get()) {
            BetterArrow.LOGGER.info("BetterArrow: Arrow velocity modified!");
            BetterArrow.LOGGER.info("  Player: {}", player.getName().getString());
            // Logs the player's raw velocity, before VELOCITY_MULTIPLIER is applied.
            BetterArrow.LOGGER.info("  Player velocity: {}", player.getDeltaMovement());
            BetterArrow.LOGGER.info("  Speed multiplier: {}", speedMultiplier);
            BetterArrow.LOGGER.info("  Final arrow velocity: {}", arrowVelocity);
        }
    }
    
    /**
     * 应用重力修改
     */
    private void applyGravityModification(AbstractArrow arrow) {
        double gravityMultiplier = Config.GRAVITY_MULTIPLIER.get();
        
        // 如果重力倍率为默认值1.0，不需要修改
        if (gravityMultiplier == 1.0) {
            // Adds 0.05 × (1 − m) to vertical velocity each flying tick: m = 0 gives +0.05,
            // cancelling a 0.05 pull; m = 2 gives −0.05, doubling it; m = 0.5 gives +0.025.
            return;
        }
        
        // 计算需要补偿的重力
        // 原版重力是 GRAVITY，我们需要根据倍率调整
        // 如果倍率大于1，需要额外向下加速度
        // 如果倍率小于1，需要抵消部分重力
        double compensation = VANILLA_GRAVITY * (1.0 - gravityMultiplier);
        
        // 获取当前速度并应用Y方向修正
        Vec3 velocity = arrow.getDeltaMovement();
        arrow.setDeltaMovement(velocity.x, velocity.y + compensation, velocity.z);
    }

    /**
     * 在箭矢当前位置生成 1 个实体粒子。
     * 根据 gamerule 中设置的轨迹模式决定是否生成。
     */
    private void generateTrailParticle(AbstractArrow arrow) {
        // 服务端生成
        if (!(arrow.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // 读取规则
        int ruleValue = serverLevel.getGameRules().getInt(ModGameRules.RULE_ARROW_TRAIL_MODE);
        // Value 0 skips the enum lookup; fromValue also maps any other value except 1 and 2 to
        // NONE, so those draw nothing too.
        if (ruleValue == 0) {
            return;
        }

        ModGameRules.ArrowTrailMode mode = ModGameRules.ArrowTrailMode.fromValue(ruleValue);
        boolean shouldRender = switch (mode) {
            case NONE -> false;
            case ALL -> true;
            // The owner is checked on each call, so the result follows whatever getOwner returns
            // at that tick.
            case PLAYER_ONLY -> arrow.getOwner() instanceof Player;
        };
        if (!shouldRender) {
            return;
        }

        // 每2 tick 生成一次粒子（20tick/秒 -> 10粒子/秒）
        if (arrow.tickCount % 2 != 0) {
            // Odd ticks are skipped, so a particle goes out at most every second tick, about 10
            // per second at 20 ticks per second.
            return;
        }

        // 箭矢当前位置
        double x = arrow.getX();
        // The particle is sent with count 1, zero spread and zero speed, so it sits at the arrow's
        // current position.
        double y = arrow.getY();
        double z = arrow.getZ();

        // 生成 1 个实体粒子
        serverLevel.sendParticles(
            ParticleTypes.END_ROD,
            x, y, z,
            1,
            0.0D, 0.0D, 0.0D,
            0.0D
        );
    }
    
    /**
     * 清理已销毁的箭矢记录
     */
    public void cleanupArrow(AbstractArrow arrow) {
        // Drops the arrow's marker; a UUID that is not in the map leaves it unchanged.
        processedArrows.remove(arrow.getUUID());
    }
}
