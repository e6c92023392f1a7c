/*
 * Carries a player UUID and a flying flag under belrafen:flying_state. The UUID is written first,
 * as two longs, and the boolean follows, making 17 bytes. The reader in the decoding lambda must
 * keep that order or the fields would be misread.
 */
package com.belrafen.flight.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FlyingStatePayload(UUID player, boolean flying) implements CustomPacketPayload {
    public static final Type<FlyingStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "flying_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FlyingStatePayload> STREAM_CODEC = StreamCodec.of(
            (buf, payload) -> {
                buf.writeUUID(payload.player());
                buf.writeBoolean(payload.flying());
            },
            buf -> new FlyingStatePayload(buf.readUUID(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
