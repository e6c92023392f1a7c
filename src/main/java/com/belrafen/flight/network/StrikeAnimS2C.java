/*
 * Describes a strike animation sent from server to client. ModNetwork passes all five fields
 * straight to ClientFlyingState.setStrike.
 */
package com.belrafen.flight.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 出剑动画数据：玩家、剑位 slot、目标 targetId、起始 tick 与持续时长（tick）。
 */
public record StrikeAnimS2C(UUID player, int slot, int targetId, int startTick, int duration)
        implements CustomPacketPayload {
    public static final Type<StrikeAnimS2C> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("belrafen", "strike_anim"));

    /**
     * The encoder writes the UUID and then four var-ints, and the decoder reads them back in the
     * same order. Because the four ints share one wire format, swapping two writes, for example
     * slot and targetId, would silently exchange their values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, StrikeAnimS2C> STREAM_CODEC =
            StreamCodec.of(
                    (b, p) -> {
                        b.writeUUID(p.player);
                        b.writeVarInt(p.slot);
                        b.writeVarInt(p.targetId);
                        b.writeVarInt(p.startTick);
                        b.writeVarInt(p.duration);
                    },
                    b -> new StrikeAnimS2C(b.readUUID(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
