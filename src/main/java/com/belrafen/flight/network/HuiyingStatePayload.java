/*
 * Carries the unlocked and enabled flags under belrafen:huiying_state as two bytes. Writing and
 * reading follow the same order, unlocked then enabled, because Java evaluates the constructor's
 * readBoolean arguments from left to right.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HuiyingStatePayload(boolean unlocked, boolean enabled) implements CustomPacketPayload {
    public static final Type<HuiyingStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "huiying_state"));
    public static final StreamCodec<ByteBuf, HuiyingStatePayload> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeBoolean(payload.unlocked());
                buf.writeBoolean(payload.enabled());
            },
            (buf) -> new HuiyingStatePayload(buf.readBoolean(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
