/*
 * Carries a player UUID and a drawn flag under belrafen:drawn_state. The codec writes the UUID and
 * then the boolean, 17 bytes in all, and decoding must read in that same order. StreamCodec.of
 * takes its encoder with the buffer first.
 */
package com.belrafen.flight.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record DrawnStatePayload(UUID player, boolean drawn) implements CustomPacketPayload {
    public static final Type<DrawnStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "drawn_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DrawnStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.player());
                buf.writeBoolean(payload.drawn());
            },
            buf -> new DrawnStatePayload(buf.readUUID(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
