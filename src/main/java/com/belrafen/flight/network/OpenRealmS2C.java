/*
 * Carries the server's answer to an open-realm request: whether the sword counts as outside, the
 * attuned item stack and a name string. The composite codec writes the three fields in declaration
 * order and reads them back through the canonical constructor.
 */
package com.belrafen.flight.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record OpenRealmS2C(boolean attunedOutside,
                            ItemStack attunedStack,
                            String attunedName) implements CustomPacketPayload {
    public static final Type<OpenRealmS2C> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "open_realm_screen"));

    /**
     * OPTIONAL_STREAM_CODEC is needed because the server sends ItemStack.EMPTY when the sword is
     * not outside, and the plain ItemStack stream codec refuses empty stacks.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenRealmS2C> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, OpenRealmS2C::attunedOutside,
            ItemStack.OPTIONAL_STREAM_CODEC, OpenRealmS2C::attunedStack,
            ByteBufCodecs.STRING_UTF8, OpenRealmS2C::attunedName,
            OpenRealmS2C::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
