/*
 * Registers the integer game rule arrowTrailMode with a default of 0 and maps its values to trail
 * modes. The key stays null until register runs, which the BetterArrow constructor does before
 * anything reads it; ArrowHandler then converts the rule's value with fromValue.
 */
package com.belviza.betterarrow;

import net.minecraft.world.level.GameRules;

/**
 * 自定义GameRules类
 * 定义了箭尾迹渲染相关的GameRule
 */
public class ModGameRules {
    // 箭尾迹渲染模式规则
    public static GameRules.Key<GameRules.IntegerValue> RULE_ARROW_TRAIL_MODE;

    /**
     * 注册GameRules
     */
    public static void register() {
        // 注册箭尾迹模式规则
        // 0 = 不渲染
        // 1 = 仅渲染玩家发射的箭
        // 2 = 渲染所有箭
        RULE_ARROW_TRAIL_MODE = GameRules.register(
            "arrowTrailMode",
            GameRules.Category.MISC,
            GameRules.IntegerValue.create(0)
        );

        BetterArrow.LOGGER.info("BetterArrow: Registered custom gamerule 'arrowTrailMode'");
        BetterArrow.LOGGER.info("  0 = No trail (default)");
        BetterArrow.LOGGER.info("  1 = Player arrows only");
        BetterArrow.LOGGER.info("  2 = All arrows");
    }

    /**
     * 箭尾迹模式枚举
     */
    public enum ArrowTrailMode {
        NONE(0),
        PLAYER_ONLY(1),
        ALL(2);

        private final int value;

        ArrowTrailMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only 1 and 2 map to real modes; 0, negatives and values such as 3 all fall back to NONE.
         */
        public static ArrowTrailMode fromValue(int value) {
            return switch (value) {
                case 1 -> PLAYER_ONLY;
                case 2 -> ALL;
                default -> NONE;
            };
        }
    }
}
