// Stand-in for NeoForge's server-to-client sending. A player's payloads reach the client connected
// as that player; a player with no client receives nothing.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        boolean connected = mc.player != null && mc.player.getUUID().equals(player.getUUID());
        NetworkRegistry.checkRegistered(false, payload);
        if (connected) NetworkRegistry.deliver(false, payload, mc.player);
        for (CustomPacketPayload p : payloads) sendToPlayer(player, p);
    }

    /** The entity's own player and every other player in its level. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
            CustomPacketPayload... payloads) {
        for (Player p : entity.level().players()) {
            if (p instanceof ServerPlayer sp) sendToPlayer(sp, payload, payloads);
        }
    }
}
