// Stand-in for NeoForge's ConfigurationScreen: lists every entry of the mod's configs with its value.
package net.neoforged.neoforge.client.gui;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        this.mod = mod;
    }

    @Override
    public List<String> lines() {
        return mod.configs.values().stream().flatMap(spec -> spec.values.stream())
                .map(value -> value.getPath() + " = " + value.get()).toList();
    }
}
