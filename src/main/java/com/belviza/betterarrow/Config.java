/*
 * Declares the mod's configuration entries on a single ModConfigSpec builder and builds them into
 * SPEC, which BetterArrow registers as a COMMON config. Each entry has a key, default and allowed
 * range, and callers read the current value through get(), as ArrowHandler does for its
 * multipliers each time it runs. Static fields initialize top to bottom, so every entry must be
 * declared before SPEC is built.
 */
package com.belviza.betterarrow;

import net.neoforged.neoforge.common.ModConfigSpec;

// Use this class to hold and register all our configs

// An example config class. This is not required, but it's a good idea to have one to keep your config organized.
public class Config {
    /**
     * Shared by every field below; each define call adds its entry to this builder in declaration
     * order.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Range 0 to 10, default 1.0; ArrowHandler skips adding player velocity entirely when this is
     * 0.
     */
    public static final ModConfigSpec.DoubleValue VELOCITY_MULTIPLIER = BUILDER
            .comment("The multiplier for player velocity added to arrows")
            .comment("1.0 = Full Newton's law compliance (100% of player velocity)")
            .comment("0.5 = Half of player velocity")
            .comment("2.0 = Double the player velocity")
            .comment("玩家速度叠加到箭矢的乘数")
            .comment("1.0 = 完全符合牛顿定律（100%的玩家速度）")
            .comment("0.5 = 一半的玩家速度")
            .comment("2.0 = 两倍的玩家速度")
            .defineInRange("velocityMultiplier", 1.0, 0.0, 10.0);

    /**
     * Range 0.1 to 10, default 1.0; ArrowHandler leaves the launch velocity unscaled only at
     * exactly 1.0.
     */
    public static final ModConfigSpec.DoubleValue INITIAL_SPEED_MULTIPLIER = BUILDER
            .comment("The multiplier for arrow initial speed when shot from bow/crossbow")
            .comment("1.0 = Vanilla speed")
            .comment("2.0 = Double speed")
            .comment("0.5 = Half speed")
            .comment("箭矢从弓/弩发射时的初始速度乘数")
            .comment("1.0 = 原版速度")
            .comment("2.0 = 两倍速度")
            .comment("0.5 = 一半速度")
            .defineInRange("initialSpeedMultiplier", 1.0, 0.1, 10.0);

    /**
     * Range 0 to 5, default 1.0.
     */
    public static final ModConfigSpec.DoubleValue INACCURACY_MULTIPLIER = BUILDER
            .comment("Inaccuracy multiplier applied to arrow shots")
            .comment("1.0 = Vanilla spread")
            .comment("0.0 = No random spread")
            .comment("2.0 = Double spread")
            .comment("射箭随机偏差倍率（精准度）")
            .comment("1.0 = 原版偏差；0.0 = 取消偏差；2.0 = 偏差翻倍")
            .defineInRange("inaccuracyMultiplier", 1.0, 0.0, 5.0);

    /**
     * Range 0 to 10, default 1.0; ArrowHandler turns this into a per-tick vertical correction of
     * 0.05 × (1 − value), so 10 gives −0.45 per tick.
     */
    public static final ModConfigSpec.DoubleValue GRAVITY_MULTIPLIER = BUILDER
            .comment("The multiplier for arrow gravity")
            .comment("1.0 = Vanilla gravity")
            .comment("0.0 = No gravity (arrows fly straight)")
            .comment("2.0 = Double gravity (arrows fall faster)")
            .comment("箭矢重力乘数")
            .comment("1.0 = 原版重力")
            .comment("0.0 = 无重力（箭矢直线飞行）")
            .comment("2.0 = 两倍重力（箭矢下落更快）")
            .defineInRange("gravityMultiplier", 1.0, 0.0, 10.0);

    /**
     * Range 0 to 10, default 1.0; per its comments, values below 1.0 mean more drag and values
     * above mean less.
     */
    public static final ModConfigSpec.DoubleValue AIR_DRAG_MULTIPLIER = BUILDER
            .comment("Air drag multiplier applied to arrows")
            .comment("1.0 = Vanilla air drag")
            .comment("<1.0 = More drag, >1.0 = Less drag")
            .comment("空气阻力倍数（仅影响箭矢在空气中的减速）")
            .comment("1.0 = 原版空气阻力；<1.0 阻力更大；>1.0 阻力更小")
            .defineInRange("airDragMultiplier", 1.0, 0.0, 10.0);

    /**
     * Range 0 to 3, default 1.0, with the same reading as the air drag value: below 1.0 means more
     * drag.
     */
    public static final ModConfigSpec.DoubleValue FLUID_DRAG_MULTIPLIER = BUILDER
            .comment("Fluid drag multiplier applied to arrows")
            .comment("1.0 = Vanilla fluid drag")
            .comment("<1.0 = More drag, >1.0 = Less drag")
            .comment("流体阻力倍数（仅影响箭矢在水/流体中的减速）")
            .comment("1.0 = 原版流体阻力；<1.0 阻力更大；>1.0 阻力更小")
            .defineInRange("fluidDragMultiplier", 1.0, 0.0, 3.0);


    /**
     * Stored under key trailStyle with SIMPLE as the default; only constants of TrailStyle are
     * accepted.
     */
    public static final ModConfigSpec.EnumValue<TrailStyle> TRAIL_STYLE = BUILDER
            .comment("Arrow trail style")
            .comment("SIMPLE = sharp simple line")
            .comment("SCIFI = animated sci-fi ribbon")
            .comment("箭矢轨迹样式")
            .comment("SIMPLE=简洁细线；SCIFI=科技感轨迹")
            .defineEnum("trailStyle", TrailStyle.SIMPLE);

    /**
     * Half width in world units, 0.005 to 0.25, default 0.04, so the full trail width defaults to
     * 0.08.
     */
    public static final ModConfigSpec.DoubleValue TRAIL_HALF_WIDTH = BUILDER
            .comment("Half width of arrow trail in world units")
            .comment("Increase to make the trail thicker")
            .comment("轨迹线宽（世界单位半宽），越大越粗")
            .defineInRange("trailHalfWidth", 0.04, 0.005, 0.25);

    /**
     * Range 1 to 400 ticks, default 60, which is 3 seconds at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue TRAIL_LIFETIME_TICKS = BUILDER
            .comment("How long the trail stays visible (in ticks)")
            .comment("20 ticks = 1 second")
            .comment("轨迹消失时间（tick），20tick=1秒")
            .defineInRange("trailLifetimeTicks", 60, 1, 400);

    /**
     * Defaults to false; when true, ArrowHandler logs each initial velocity change at info level.
     */
    public static final ModConfigSpec.BooleanValue DEBUG_MODE = BUILDER
            .comment("Enable debug mode to output detailed velocity information to the console")
            .comment("启用调试模式，在控制台输出详细的速度信息")
            .define("debugMode", false);

    /**
     * Must stay after all define calls, since the spec contains only entries added to the builder
     * before build runs.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The constant names are the values written in the config file for trailStyle, so renaming one
     * changes what the file accepts.
     */
    public enum TrailStyle {
        SIMPLE,
        SCIFI
    }
}
