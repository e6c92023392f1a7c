/*
 * Describes a recall animation sent from server to client: the player's UUID, a start position, a
 * start tick and a duration. The hand-written codec must read the fields in exactly the order it
 * writes them: the UUID, then three doubles, then two var-ints.
 */
package com.belrafen.flight.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * 召回动画数据：玩家、起点坐标、起始 tick 与持续时长（tick）。
 */
public record RecallAnimS2C(UUID player,
                           double fromX, double fromY, double fromZ,
                           int startTick, int duration) implements CustomPacketPayload {
    public static final Type<RecallAnimS2C> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("belrafen", "recall_anim"));

    /**
     * StreamCodec.ofMember takes its encoder as (value, buffer), unlike StreamCodec.of in
     * StrikeAnimS2C, which takes (buffer, value).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecallAnimS2C> STREAM_CODEC =
            StreamCodec.ofMember(
                    (r, b) -> {
                        b.writeUUID(r.player);
                        b.writeDouble(r.fromX); b.writeDouble(r.fromY); b.writeDouble(r.fromZ);
                        // Var-ints use fewer bytes for small non-negative tick counts, while any
                        // negative int costs five bytes.
                        b.writeVarInt(r.startTick); b.writeVarInt(r.duration);
                    },
                    b -> new RecallAnimS2C(b.readUUID(),
                            b.readDouble(), b.readDouble(), b.readDouble(),
                            b.readVarInt(), b.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
