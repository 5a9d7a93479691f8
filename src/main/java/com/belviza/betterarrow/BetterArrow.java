package com.belviza.betterarrow;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

/**
 * BetterArrow Mod - 修改箭矢在Minecraft中的物理行为
 * <p>
 * 主要功能：
 * 1. 箭矢速度 = 玩家速度 + 初始速度（Newton's Law compliance）
 * 2. 可配置的箭矢重力
 */
@Mod(BetterArrow.MODID)
public class BetterArrow {
    // Define mod id in a common place for everything to reference
    public static final String MODID = "betterarrow";
    // Directly reference a slf4j logger
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The game rule is registered first because RULE_ARROW_TRAIL_MODE stays null until register()
     * runs. The config is registered as COMMON, so it applies on both client and server.
     */
    public BetterArrow(IEventBus modEventBus, ModContainer modContainer) {
        // 注册自定义GameRules
        ModGameRules.register();

        // Register the commonSetup method for mod loading
        modEventBus.addListener(this::commonSetup);

        // 注册配置文件
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        LOGGER.info("BetterArrow mod initialized - arrows will now follow Newton's laws!");
        LOGGER.info("BetterArrow: Using Mixins for arrow modifications");
    }

    /**
     * Runs during common setup on the mod bus. It only logs the loaded multipliers and changes
     * nothing.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("BetterArrow: Common setup complete");
        LOGGER.info("BetterArrow: Arrow velocity multiplier set to {}", Config.VELOCITY_MULTIPLIER.get());
        LOGGER.info("BetterArrow: Arrow initial speed multiplier set to {}", Config.INITIAL_SPEED_MULTIPLIER.get());
        LOGGER.info("BetterArrow: Arrow gravity multiplier set to {}", Config.GRAVITY_MULTIPLIER.get());
    }
}
