// Stand-in for NeoForge's PayloadRegistrar: keeps each payload type with its codec and handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /**
     * The payloads the server may send to clients, by type.
     */
    public static final Map<CustomPacketPayload.Type<?>, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        PLAY_TO_CLIENT.put(type, new Registration<>(codec, handler));
        return this;
    }

    public record Registration<T>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
