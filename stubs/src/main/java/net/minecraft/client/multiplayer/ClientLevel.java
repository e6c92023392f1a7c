// Stand-in for Minecraft's client level: the client's view of one server level. Players appear as
// client copies; other entities are looked up by their shared id; particles are recorded.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public record AddedParticle(ParticleOptions particle, double x, double y, double z) {}

    private final ServerLevel source;
    private final Map<UUID, AbstractClientPlayer> copies = new HashMap<>();
    public final List<AddedParticle> particles = new ArrayList<>();

    public ClientLevel(ServerLevel source) {
        super(source.dimension());
        this.source = source;
    }

    public void addPlayer(AbstractClientPlayer player) {
        copies.put(player.getUUID(), player);
    }

    private AbstractClientPlayer copyOf(ServerPlayer player) {
        return copies.computeIfAbsent(player.getUUID(), id -> new RemotePlayer(this, player));
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (ServerPlayer p : source.players()) players.add(copyOf(p));
        return players;
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }

    @Override
    public Entity getEntity(int id) {
        // Non-player entities are the server's own objects; the game's client level holds separate
        // client entities built from network packets.
        Entity e = source.getEntity(id);
        return e instanceof ServerPlayer p ? copyOf(p) : e;
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        // Only the position is kept and nothing is spawned; the velocity arguments are ignored.
        particles.add(new AddedParticle(particle, x, y, z));
    }

    /** Brings every player copy up to its server player. */
    public void tickEntities() {
        players().forEach(AbstractClientPlayer::sync);
    }
}
