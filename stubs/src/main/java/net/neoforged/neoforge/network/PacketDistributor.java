// Stand-in for NeoForge's PacketDistributor: sends a payload to the stand-in game's one client, through its codec and a Netty buffer.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * The client's LocalPlayer stands for the ServerPlayer on the receiving side.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(PayloadRegistrar.PLAY_TO_CLIENT.get(payload.type()), payload);
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload) {
        level.players().forEach(player -> sendToPlayer(player, payload));
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        ByteBuf wire = Unpooled.buffer();
        registration.codec().encode(wire, (T) payload);
        T received = registration.codec().decode(wire);
        registration.handler().handle(received, () -> Minecraft.getInstance().player);
    }
}
