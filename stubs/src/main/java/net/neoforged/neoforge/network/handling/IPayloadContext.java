// Stand-in for NeoForge's IPayloadContext: where a payload was received.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /**
     * The receiving side's player.
     */
    Player player();
}
