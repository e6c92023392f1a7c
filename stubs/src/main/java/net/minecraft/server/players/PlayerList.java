// Stand-in for Minecraft's list of logged-in players, and whether they may use game-master commands
// (on by default: a singleplayer world with cheats on, opened to its other players).
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean allowCommandsForAllPlayers = true;

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public boolean isAllowCommandsForAllPlayers() {
        return allowCommandsForAllPlayers;
    }

    public void setAllowCommandsForAllPlayers(boolean allow) {
        allowCommandsForAllPlayers = allow;
    }
}
