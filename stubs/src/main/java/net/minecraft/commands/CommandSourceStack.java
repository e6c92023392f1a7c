// Stand-in for Minecraft's command source: a player, or the server console (no player).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    /** The player, or null for the console. Generic for the same reason as Entity.level(). */
    @SuppressWarnings("unchecked")
    public <P extends net.minecraft.world.entity.player.Player> P getPlayer() {
        return (P) player;
    }

    /** The console has every level; a player has them all while the server allows its players commands, else none. */
    public boolean hasPermission(int level) {
        return player == null || level <= 0 || player.getServer().getPlayerList().isAllowCommandsForAllPlayers();
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(message);
        else System.err.println(message.getString());
    }
}
