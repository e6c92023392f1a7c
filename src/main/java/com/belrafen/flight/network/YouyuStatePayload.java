/*
 * Carries one boolean from server to client; STREAM_CODEC routes encoding through write and
 * decoding through read, and type() returns the fixed TYPE so the networking layer can dispatch
 * it.
 */
package com.belrafen.flight.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * S2C. 告知客户端当前玩家是否已解锁游鱼。
 */
public record YouyuStatePayload(boolean unlocked) implements CustomPacketPayload {

	/**
	 * Channel id belrafen:youyu_state; client and server must register the same id.
	 */
	public static final Type<YouyuStatePayload> TYPE =
			new Type<>(Identifier.fromNamespaceAndPath("belrafen", "youyu_state"));

	/**
	 * ofMember takes the encoder first and the decoder second, and read must consume fields in
	 * exactly the order write emits them, here one boolean byte.
	 */
	public static final StreamCodec<ByteBuf, YouyuStatePayload> STREAM_CODEC =
			StreamCodec.ofMember(YouyuStatePayload::write, YouyuStatePayload::read);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	private static YouyuStatePayload read(ByteBuf buf) {
		return new YouyuStatePayload(buf.readBoolean());
	}

	private static void write(YouyuStatePayload p, ByteBuf buf) {
		buf.writeBoolean(p.unlocked());
	}
}
