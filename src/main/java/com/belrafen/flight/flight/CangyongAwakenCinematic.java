/*
 * Runs the same 60-frame server-side sequence as the other awaken cinematics, keyed by player in
 * its own static map. It uses water particles, conduit and dolphin sounds, a second
 * counter-rotating ground spiral and a large splash burst at frame 30. Frames 0 to 47 loop the
 * ambient effects, while fixed frames fire the launch pillar, three wave rings, the burst and the
 * climax.
 */
package com.belrafen.flight.flight;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class CangyongAwakenCinematic {
    private static final int TOTAL_TICKS = 60;

    private CangyongAwakenCinematic() {
    }

    /**
     * Each value is the next frame to draw; start resets it to 0 even when a sequence is already
     * running.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    public static void start(ServerPlayer player) {
        ACTIVE.put(player.getUUID(), 0L);
    }

    public static void remove(UUID playerId) {
        ACTIVE.remove(playerId);
    }

    public static void tick(ServerPlayer player) {
        var it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (!e.getKey().equals(player.getUUID())) continue;
            long t = e.getValue();
            // Ends after frame 59, or at once when the player is not in a ServerLevel; entries for
            // other players are skipped, not advanced.
            if (t >= TOTAL_TICKS || !(player.level() instanceof ServerLevel level)) {
                it.remove();
                continue;
            }
            render(level, player, t);
            e.setValue(t + 1);
        }
    }

    private static void render(ServerLevel level, ServerPlayer player, long t) {
        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        if (t <= 47) {
            FxGeom.fog(level, px, py, pz, ParticleTypes.BUBBLE, 2, 1.8);
            FxGeom.fog(level, px, py, pz, ParticleTypes.SPLASH, 1, 1.4);
            if (t % 2 == 0) {
                // Example: frame 20 gives an outer radius of 3.0 and an inner one of 1.8, and the
                // inner spiral turns the other way at 0.3 per frame against 0.2.
                double r = 1.4 + t * 0.08;
                FxGeom.nautilusGround(level, px, py, pz, r, 30, t * 0.2);
                FxGeom.nautilusGround(level, px, py, pz, r * 0.6, 20, -t * 0.3);
            }
            if (t % 2 == 0) FxGeom.stardust(level, px, py, pz, ParticleTypes.GLOW, 3, 2.2);
            // (t / 3) % 4 steps the radius through 2.4, 2.95, 3.5 and 4.05, and the negative angle
            // spins it opposite to the outer spiral.
            if (t % 3 == 0) FxGeom.runeRing(level, px, py + 0.9, pz, 2.4 + (t / 3) % 4 * 0.55, 20, -t * 0.1);
            if (t % 5 == 0) FxGeom.poofPuff(level, px, py, pz);
        }

        // t=0: launch
        if (t == 0) {
            FxGeom.bigPillar(level, px, py + 0.1, pz, 10.0, 40, 0.2f, 0.78f, 0.91f, 4.0f);
            level.playSound(null, px, py, pz, SoundEvents.CONDUIT_AMBIENT, SoundSource.PLAYERS, 1.2f, 0.8f);
        }

        // Water crest pillars around player
        if (t >= 2 && t <= 47 && t % 3 == 0) {
            FxGeom.runeClimb(level, px, py + 0.2, pz, 10.0, 12, t * 0.15);
            FxGeom.sparkRing(level, px, py + 5.0, pz, 0.6, 6);
        }

        // Wave shockwaves
        if (t == 7 || t == 14 || t == 21) {
            // The rings widen to 3, 5 and 7 at frames 7, 14 and 21, and sit just above the ground
            // at py + 0.15.
            float r = (t == 7) ? 3.0f : (t == 14) ? 5.0f : 7.0f;
            FxGeom.bigRing(level, px, py + 0.15, pz, r, 40, 0.2f, 0.78f, 0.91f, 4.0f, t * 0.1);
            level.playSound(null, px, py, pz, SoundEvents.DOLPHIN_PLAY, SoundSource.PLAYERS, 0.9f, 1.0f);
        }

        // t=30: big water burst
        if (t == 30) {
            // Sixty splash particles are spread by offsets of 1.4, 0.9 and 1.4 around a point one
            // block up.
            level.sendParticles(ParticleTypes.SPLASH, px, py + 1.0, pz, 60, 1.4, 0.9, 1.4, 0);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF), px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.playSound(null, px, py, pz, SoundEvents.DOLPHIN_PLAY, SoundSource.PLAYERS, 1.0f, 1.1f);
        }

        // t=48: climax
        if (t == 48) {
            FxGeom.climax(level, px, py, pz, ParticleTypes.SPLASH, 60, 2.2,
                    ParticleTypes.GLOW, 16);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF), px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.CONDUIT_ACTIVATE, SoundSource.PLAYERS, 1.2f, 1.1f);
        }
        else if (t >= 49 && t % 2 == 0) {
            level.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, px + (Math.random()-0.5)*3, py + Math.random()*2,
                    pz + (Math.random()-0.5)*3, 1, 0, 0.05, 0, 0);
        }
    }
}
