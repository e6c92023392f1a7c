/*
 * Empty client-to-server request that ModNetwork routes to BelraFenManager.handleToggle. The
 * player comes from the connection context, not the payload, so one shared INSTANCE and a unit
 * codec that writes no bytes are enough.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ToggleFlightPayload() implements CustomPacketPayload {
    public static final Type<ToggleFlightPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "toggle_flight"));
    public static final ToggleFlightPayload INSTANCE = new ToggleFlightPayload();
    public static final StreamCodec<ByteBuf, ToggleFlightPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
