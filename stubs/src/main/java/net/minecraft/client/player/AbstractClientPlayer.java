// Stand-in for Minecraft's client-side player: the client's copy of a server player. It shares the
// server player's inventory and abilities (what the game's sync packets keep equal) and takes its
// position, rotation and tick count on each client tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private final ServerPlayer twin;

    protected AbstractClientPlayer(ClientLevel level, ServerPlayer twin) {
        super(level, twin.getUUID(), twin.getScoreboardName());
        this.twin = twin;
        share(twin);
        sync();
    }

    public ServerPlayer getServerPlayer() {
        return twin;
    }

    @Override
    public int getId() {
        return twin.getId();
    }

    /** Takes the server player's position, rotation and tick count. */
    public void sync() {
        setPos(twin.getX(), twin.getY(), twin.getZ());
        xOld = twin.xOld;
        yOld = twin.yOld;
        zOld = twin.zOld;
        setYRot(twin.getYRot());
        setXRot(twin.getXRot());
        yBodyRot = twin.yBodyRot;
        tickCount = twin.tickCount;
    }

    @Override
    public void sendSystemMessage(Component message) {
    }
}
