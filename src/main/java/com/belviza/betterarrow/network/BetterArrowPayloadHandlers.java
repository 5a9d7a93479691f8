/*
 * Splits the trail-mode handlers by receiving side. The client handler copies the mode into
 * ArrowTrailModeSync, and the server handler ignores the payload.
 */
package com.belviza.betterarrow.network;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class BetterArrowPayloadHandlers {
    private BetterArrowPayloadHandlers() {
    }

    public static final class Client {
        private Client() {
        }

        public static void handleArrowTrailMode(ArrowTrailModePayload payload, IPayloadContext ctx) {
            // The value is stored as received, with no range check, so any int is kept.
            ArrowTrailModeSync.set(payload.mode());
        }
    }

    public static final class Server {
        private Server() {
        }

        public static void handleUnexpected(ArrowTrailModePayload payload, IPayloadContext ctx) {
            // no-op
        }
    }
}
