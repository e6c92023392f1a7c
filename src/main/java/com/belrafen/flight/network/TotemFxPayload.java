/*
 * Carries a single var-int selector. The client handler in ModNetwork turns it into a sigil
 * ItemStack and plays that item's activation animation.
 */
package com.belrafen.flight.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 图腾特效，which 选择符印：0=雷，1=火，2=慧映，3=御雨，4=沧雍，其他=月控 */
public record TotemFxPayload(int which) implements CustomPacketPayload {
    public static final Type<TotemFxPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("belrafen", "totem_fx"));

    /**
     * The codec is declared on FriendlyByteBuf, so it also accepts the RegistryFriendlyByteBuf
     * that play payloads use. It writes only the var-int, so for example which=3 takes one byte.
     */
    public static final StreamCodec<FriendlyByteBuf, TotemFxPayload> STREAM_CODEC =
            StreamCodec.ofMember(
                    (TotemFxPayload p, FriendlyByteBuf b) -> b.writeVarInt(p.which),
                    b -> new TotemFxPayload(b.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
