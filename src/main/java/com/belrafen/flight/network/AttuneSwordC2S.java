/*
 * Carries one slot index as a custom payload under the id belrafen:attune_sword. The codec writes
 * the slot as a VarInt, so a small non-negative index takes one byte and a negative value takes
 * five.
 */
package com.belrafen.flight.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AttuneSwordC2S(int slot) implements CustomPacketPayload {
    public static final Type<AttuneSwordC2S> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "attune_sword"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AttuneSwordC2S> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, AttuneSwordC2S::slot, AttuneSwordC2S::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
