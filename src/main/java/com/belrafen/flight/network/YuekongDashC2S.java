/*
 * Data-less client-to-server request whose arrival alone is the signal; encoding writes nothing
 * and decoding yields the shared INSTANCE.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C2S. 悦空瞬移请求，不携带任何数据。
 */
public record YuekongDashC2S() implements CustomPacketPayload {

	public static final Type<YuekongDashC2S> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("belrafen", "yuekong_dash"));

	public static final YuekongDashC2S INSTANCE = new YuekongDashC2S();

	/**
	 * A unit codec puts zero bytes on the wire, so any field later added to this record would not
	 * be transmitted.
	 */
	public static final StreamCodec<ByteBuf, YuekongDashC2S> STREAM_CODEC =
			StreamCodec.unit(INSTANCE);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
