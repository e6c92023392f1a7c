/*
 * Has no fields, so one shared INSTANCE serves every send and the unit codec writes nothing. The
 * server learns who sent it only from the connection context.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Empty request to flip the sender's drawn state. The server handles it in
 * BelraFenManager.handleDrawToggle.
 */
public record ToggleDrawPayload() implements CustomPacketPayload {
    /**
     * Payloads are routed by the toggle_draw id, so it must be the same on client and server.
     */
    public static final Type<ToggleDrawPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "toggle_draw"));
    public static final ToggleDrawPayload INSTANCE = new ToggleDrawPayload();
    public static final StreamCodec<ByteBuf, ToggleDrawPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
