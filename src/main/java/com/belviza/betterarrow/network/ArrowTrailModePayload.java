/*
 * Carries a single integer trail mode from server to client as a custom payload identified by
 * betterarrow:arrow_trail_mode.
 */
package com.belviza.betterarrow.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ArrowTrailModePayload(int mode) implements CustomPacketPayload {
    public static final Type<ArrowTrailModePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("betterarrow", "arrow_trail_mode"));

    /**
     * Writing reads the value through the mode accessor, and reading passes the decoded int to the
     * record constructor. VAR_INT stores small values such as 0 to 127 in one byte.
     */
    public static final StreamCodec<ByteBuf, ArrowTrailModePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            ArrowTrailModePayload::mode,
            ArrowTrailModePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
