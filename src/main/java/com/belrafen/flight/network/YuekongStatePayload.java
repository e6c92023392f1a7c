/*
 * Sends one boolean from server to client; write emits it as a single byte and read rebuilds the
 * record from it, both used only through STREAM_CODEC. The wire bytes match the youyu state
 * payload, so only TYPE tells the two apart.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S2C. 告知客户端当前玩家是否已解锁悦空。
 */
public record YuekongStatePayload(boolean unlocked) implements CustomPacketPayload {

	/**
	 * Must stay distinct from belrafen:youyu_state, whose payload has the identical shape.
	 */
	public static final Type<YuekongStatePayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("belrafen", "yuekong_state"));

	/**
	 * Encoder is listed before decoder; a true value written by write comes back as true from read
	 * because both touch only the one boolean.
	 */
	public static final StreamCodec<ByteBuf, YuekongStatePayload> STREAM_CODEC =
			StreamCodec.ofMember(YuekongStatePayload::write, YuekongStatePayload::read);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static YuekongStatePayload read(ByteBuf buf) {
		return new YuekongStatePayload(buf.readBoolean());
	}

	private static void write(YuekongStatePayload p, ByteBuf buf) {
		buf.writeBoolean(p.unlocked());
	}
}
