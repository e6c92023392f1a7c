package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 客户端请求召回剑。 */
public record RecallSwordC2S() implements CustomPacketPayload {
    /**
     * The id must be unique in the belrafen namespace and identical on both sides.
     */
    public static final Type<RecallSwordC2S> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("belrafen", "recall_sword"));
    public static final RecallSwordC2S INSTANCE = new RecallSwordC2S();
    /**
     * The unit codec writes no bytes and always decodes to INSTANCE, so only the packet type
     * carries meaning.
     */
    public static final StreamCodec<ByteBuf, RecallSwordC2S> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
