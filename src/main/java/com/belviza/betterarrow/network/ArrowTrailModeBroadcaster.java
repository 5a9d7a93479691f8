package com.belviza.betterarrow.network;

import com.belviza.betterarrow.ModGameRules;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "betterarrow")
public final class ArrowTrailModeBroadcaster {
    private ArrowTrailModeBroadcaster() {
    }

    /**
     * Holds the last mode sent for each level object, so a level is only broadcast again when its
     * rule changes. The levels are held weakly, so those of a stopped server can be collected.
     */
    private static final Map<ServerLevel, Integer> LAST_SENT = new WeakHashMap<>();
    private static long lastPollGameTime = -1L;

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A newly joined player gets its own level's mode at once. Recording it for a level that has
        // none yet stops the first poll from resending an unchanged value; a change the players
        // already there have not had is left to the next poll.
        ServerLevel level = player.serverLevel();
        int mode = level.getGameRules().getInt(ModGameRules.RULE_ARROW_TRAIL_MODE);
        PacketDistributor.sendToPlayer(player, new ArrowTrailModePayload(mode));
        LAST_SENT.putIfAbsent(level, mode);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        long gameTime = server.overworld().getGameTime();
        // Polls every 40 overworld game ticks. lastPollGameTime keeps the same game time from
        // being handled twice.
        if (lastPollGameTime == gameTime) {
            return;
        }
        if ((gameTime % 40L) != 0L) {
            return;
        }

        lastPollGameTime = gameTime;

        for (ServerLevel level : server.getAllLevels()) {
            int mode = level.getGameRules().getInt(ModGameRules.RULE_ARROW_TRAIL_MODE);
            Integer last = LAST_SENT.get(level);
            // A level with no entry yet is always broadcast.
            if (last != null && last == mode) {
                continue;
            }

            PacketDistributor.sendToPlayersInDimension(level, new ArrowTrailModePayload(mode));
            LAST_SENT.put(level, mode);
        }
    }
}
