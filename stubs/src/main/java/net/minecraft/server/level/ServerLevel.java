// Stand-in for Minecraft's ServerLevel: records the particles and sounds it is asked to send.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count) {}
    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z) {}

    private final MinecraftServer server;
    public final List<SentParticles> particles = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    public int skyFlashTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p) players.add(p);
        }
        return players;
    }

    /**
     * Only records the call, dropping spread and speed, and returns count; Minecraft sends the
     * particles to nearby players and returns how many players received them.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        particles.add(new SentParticles(particle, x, y, z, count));
        return count;
    }

    /**
     * Only records the call: except, volume and pitch are dropped, and no player hears anything.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        sounds.add(new PlayedSound(sound, source, x, y, z));
    }

    public void setSkyFlashTime(int ticks) {
        skyFlashTime = ticks;
    }

    /** One game tick: time advances and every entity ticks. */
    public void tick() {
        gameTime++;
        for (Entity e : getAllEntities()) e.tick();
        if (skyFlashTime > 0) skyFlashTime--;
    }
}
