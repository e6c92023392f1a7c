/*
 * Carries a single unlocked flag as a custom payload under belrafen:cangyong_state. The codec
 * writes the flag as one byte and reads it back into a new record; ofMember takes its encoder with
 * the payload first and the buffer second.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CangyongStatePayload(boolean unlocked) implements CustomPacketPayload {
    public static final Type<CangyongStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "cangyong_state"));
    public static final StreamCodec<ByteBuf, CangyongStatePayload> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeBoolean(payload.unlocked());
            },
            (buf) -> new CangyongStatePayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
