/*
 * Defines the empty client request that asks the server to open the realm screen. It has no
 * fields, so one shared INSTANCE and a unit codec that writes no bytes are enough.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OpenRealmC2S() implements CustomPacketPayload {
    public static final Type<OpenRealmC2S> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "open_realm"));
    public static final OpenRealmC2S INSTANCE = new OpenRealmC2S();
    public static final StreamCodec<ByteBuf, OpenRealmC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
