/*
 * Empty client-to-server request that ModNetwork routes to BelraFenManager.handleFireToggle for
 * the sending player. It carries no fields, so one shared INSTANCE and a unit codec that reads and
 * writes nothing are enough.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ToggleFireC2S() implements CustomPacketPayload {
    public static final Type<ToggleFireC2S> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "toggle_fire"));
    public static final ToggleFireC2S INSTANCE = new ToggleFireC2S();
    public static final StreamCodec<ByteBuf, ToggleFireC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
