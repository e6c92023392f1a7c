/*
 * Carries the unlocked and enabled flags under belrafen:fire_state, encoded as two bytes in that
 * order. The decoder relies on Java evaluating constructor arguments from left to right, so the
 * first byte read goes to unlocked.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FireStatePayload(boolean unlocked, boolean enabled) implements CustomPacketPayload {
    public static final Type<FireStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "fire_state"));
    public static final StreamCodec<ByteBuf, FireStatePayload> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeBoolean(payload.unlocked());
                buf.writeBoolean(payload.enabled());
            },
            (buf) -> new FireStatePayload(buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
