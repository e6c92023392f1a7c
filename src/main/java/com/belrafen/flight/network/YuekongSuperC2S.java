/*
 * Client-to-server payload holding one boolean, active; STREAM_CODEC pairs write and read so the
 * flag crosses the wire as one byte, and type() exposes the fixed TYPE for routing.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * C2S. 玩家切换悦空超级态。
 */
public record YuekongSuperC2S(boolean active) implements CustomPacketPayload {

	/**
	 * Id belrafen:yuekong_super must match the registration on both sides.
	 */
	public static final Type<YuekongSuperC2S> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("belrafen", "yuekong_super"));

	/**
	 * Keep write and read symmetric: each handles exactly one boolean, in the same order.
	 */
	public static final StreamCodec<ByteBuf, YuekongSuperC2S> STREAM_CODEC =
			StreamCodec.ofMember(YuekongSuperC2S::write, YuekongSuperC2S::read);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static YuekongSuperC2S read(ByteBuf buf) {
		return new YuekongSuperC2S(buf.readBoolean());
	}

	private static void write(YuekongSuperC2S p, ByteBuf buf) {
		buf.writeBoolean(p.active());
	}
}
