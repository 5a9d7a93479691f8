// Stand-in for Minecraft's Screen: the stand-in game has no window, so a screen gives the lines it shows.
package net.minecraft.client.gui.screens;

import java.util.List;

public class Screen {
    public List<String> lines() {
        return List.of();
    }
}
