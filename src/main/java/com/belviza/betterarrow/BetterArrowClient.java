package com.belviza.betterarrow;

import com.belviza.betterarrow.client.ArrowTrailRenderer;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

// This class will not load on dedicated servers. Accessing client side code from here is safe.
@Mod(value = BetterArrow.MODID, dist = Dist.CLIENT)
public class BetterArrowClient {
    /**
     * This is constructed only on the client dist. The trail handlers go on the game event bus
     * NeoForge.EVENT_BUS, not the mod bus.
     */
    public BetterArrowClient(ModContainer container) {
        // Allows NeoForge to create a config screen for this mod's configs.
        // The config screen is accessed by going to the Mods screen > clicking on your mod > clicking on config.
        // 注册配置文件GUI
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        // 注册箭尾迹渲染事件
        NeoForge.EVENT_BUS.addListener(ArrowTrailRenderer::onClientTick);
        // Both handlers are static method references, so no renderer instance is created here.
        NeoForge.EVENT_BUS.addListener(ArrowTrailRenderer::onRenderLevelStage);

        BetterArrow.LOGGER.info("BetterArrow: Client setup complete");
    }

}
