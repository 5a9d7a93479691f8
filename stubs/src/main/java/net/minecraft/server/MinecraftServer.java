// Stand-in for Minecraft's MinecraftServer: one overworld; each tick runs it and posts ServerTickEvent.Post.
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final GameRules gameRules = new GameRules();
    private final ServerLevel overworld = new ServerLevel(this);

    public GameRules getGameRules() {
        return gameRules;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    /**
     * Only Post is posted here, while NeoForge also posts ServerTickEvent.Pre before the levels
     * tick.
     */
    public void tickServer() {
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }
}
