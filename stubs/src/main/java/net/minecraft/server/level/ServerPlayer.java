// Stand-in for Minecraft's ServerPlayer: its chat goes to the client connected as this player.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public void sendSystemMessage(Component message) {
        Minecraft mc = Minecraft.getInstance();
        // Messages for any other player are dropped here; the game sends them over that player's
        // own connection.
        if (mc.player != null && mc.player.getUUID().equals(getUUID())) mc.gui.getChat().addMessage(message);
    }
}
