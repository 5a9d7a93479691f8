/*
 * Registers the trail-mode payload on the mod event bus during payload-handler registration, so it
 * can be sent to clients and decoded there.
 */
package com.belviza.betterarrow.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "betterarrow", bus = EventBusSubscriber.Bus.MOD)
public final class BetterArrowNetworking {
    private BetterArrowNetworking() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register under the same version string "1".
        PayloadRegistrar registrar = event.registrar("1");

        // playToClient declares the payload as server-to-client, and the directional handler picks
        // the Client handler or the Server handler according to the side that receives it.
        registrar.playToClient(
                ArrowTrailModePayload.TYPE,
                ArrowTrailModePayload.STREAM_CODEC,
                new DirectionalPayloadHandler<>(
                        BetterArrowPayloadHandlers.Client::handleArrowTrailMode,
                        BetterArrowPayloadHandlers.Server::handleUnexpected
                )
        );
    }
}
