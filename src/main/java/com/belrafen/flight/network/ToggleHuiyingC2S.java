/*
 * Field-less request that ModNetwork hands to BelraFenManager.handleHuiyingToggle with the sending
 * player. Since nothing is encoded, a unit codec that always yields the shared INSTANCE covers
 * both directions.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ToggleHuiyingC2S() implements CustomPacketPayload {
    public static final Type<ToggleHuiyingC2S> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "toggle_huiying"));
    public static final ToggleHuiyingC2S INSTANCE = new ToggleHuiyingC2S();
    public static final StreamCodec<ByteBuf, ToggleHuiyingC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
