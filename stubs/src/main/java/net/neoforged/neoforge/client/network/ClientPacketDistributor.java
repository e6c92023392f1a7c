// Stand-in for NeoForge's client-to-server sending, to the integrated server in process.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = null;
        for (ServerPlayer p : mc.getSingleplayerServer().getPlayerList().getPlayers()) {
            if (p.getUUID().equals(mc.player.getUUID())) sender = p;
        }
        // Handled at once on this thread, unlike NeoForge, which sends it over the connection.
        NetworkRegistry.deliver(true, payload, sender);
        for (CustomPacketPayload p : payloads) sendToServer(p);
    }
}
