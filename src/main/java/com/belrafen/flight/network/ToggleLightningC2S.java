/*
 * Field-less request that ModNetwork hands to BelraFenManager.handleLightningToggle with the
 * sending player. Since nothing is encoded, a unit codec that always yields the shared INSTANCE
 * covers both directions.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ToggleLightningC2S() implements CustomPacketPayload {
    public static final Type<ToggleLightningC2S> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "toggle_lightning"));
    public static final ToggleLightningC2S INSTANCE = new ToggleLightningC2S();
    public static final StreamCodec<ByteBuf, ToggleLightningC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
