// Stand-in for Minecraft's ServerLevel: a level of the server, sharing the server's game rules.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(false, server.getGameRules());
    }

    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /**
     * The stand-in game draws no particles, so none are sent.
     */
    public int sendParticles(Object type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        return 0;
    }
}
