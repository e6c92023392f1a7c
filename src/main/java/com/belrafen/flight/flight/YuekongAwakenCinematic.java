/*
 * Plays a 60-tick particle and sound sequence around a player, one frame per tick call. start puts
 * the player's UUID into a static map with frame 0, tick renders that player's current frame and
 * then advances it, and remove drops the entry early. render chooses effects only from the frame
 * number: ambient layers through frame 47, one-off bursts at frames 0, 7, 14, 21 and 28, a climax
 * at 48, and sparse strands after it. Nothing plays unless tick is called for the player after
 * start.
 */
package com.belrafen.flight.flight;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class YuekongAwakenCinematic {
    /**
     * Frames 0 through 59 render, and the entry is dropped once its frame reaches this count.
     */
    private static final int TOTAL_TICKS = 60; // 3 seconds

    private YuekongAwakenCinematic() {
    }

    /**
     * Maps a player UUID to the next frame to render; being static, it is shared across all
     * players and calls.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    /**
     * Calling this while a sequence runs restarts it from frame 0.
     */
    public static void start(ServerPlayer p) {
        ACTIVE.put(p.getUUID(), 0L);
    }

    public static void remove(UUID id) {
        ACTIVE.remove(id);
    }

    public static void tick(ServerPlayer p) {
        Iterator<Map.Entry<UUID, Long>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            if (!e.getKey().equals(p.getUUID())) continue;
            long t = e.getValue();
            // A finished sequence, or a player whose level is not a ServerLevel, loses its entry
            // through the iterator, which allows removal during the loop.
            if (t >= TOTAL_TICKS || !(p.level() instanceof ServerLevel sl)) {
                it.remove();
                continue;
            }
            render(sl, p, t);
            // The frame advances after render, so the first tick after start shows frame 0.
            e.setValue(t + 1);
        }
    }

    /**
     * Each block tests t on its own, so several can fire on one frame: t=0 gets the ambient layer
     * and the opening pillar. The ground spiral radius 1.4 + t*0.08 reaches 5.08 at t=46, and the
     * rune ring radius steps with (t/3)%4, so t=9 gives 2.6 + 3*0.55 = 4.25.
     */
    private static void render(ServerLevel sl, ServerPlayer p, long t) {
        double px = p.getX(), py = p.getY(), pz = p.getZ();

        // — continuous fog and nautilus throughout entire charge —
        if (t <= 47) {
            // Dense swirling fog floating around the player
            FxGeom.fog(sl, px, py, pz, ParticleTypes.PORTAL, 2, 1.8);
            // Nautilus spiral on the ground around the player
            if (t % 2 == 0)
                FxGeom.nautilusGround(sl, px, py, pz, 1.4 + t * 0.08, 26, -t * 0.18);
            // Continuous star sparkles
            if (t % 2 == 0) {
                FxGeom.stardust(sl, px, py, pz, ParticleTypes.END_ROD, 2, 2.2);
                FxGeom.stardust(sl, px, py, pz, ParticleTypes.WITCH, 2, 2.2);
            }
            // Periodic rune rings at shifting radius
            if (t % 3 == 0)
                FxGeom.runeRing(sl, px, py + 0.9, pz, 2.6 + (t / 3 % 4) * 0.55, 20, t * 0.1);
            // Rising smoke puffs
            if (t % 5 == 0)
                FxGeom.poofPuff(sl, px, py, pz);
        }

        // — 1. Initial pillar burst (t=0) —
        if (t == 0) {
            FxGeom.bigPillar(sl, px, py + 0.1, pz, 12, 40, 0.78f, 0.63f, 1.0f, 4.0f);
            sl.playSound(null, px, py, pz, SoundEvents.CHORUS_FRUIT_TELEPORT, SoundSource.PLAYERS, 1.2f, 0.7f);
        }

        // — 2. Rising rune sparks upward, climbing spiral column (t 2–47) —
        if (t >= 2 && t <= 47 && t % 3 == 0) {
            FxGeom.runeClimb(sl, px, py + 0.2, pz, 12, 12, t * 0.15);
            FxGeom.sparkRing(sl, px, py + 6.0, pz, 0.6, 6);
        }

        // — 3. Expanding rings with growing radius (7,14,21) —
        if (t == 7 || t == 14 || t == 21) {
            // The radius follows the frame: 7 gives 3, 14 gives 5 and 21 gives 7.
            float r = t == 7 ? 3 : t == 14 ? 5 : 7;
            FxGeom.bigRing(sl, px, py + 0.15, pz, r, 40, 0.78f, 0.63f, 1.0f, 4.0f, t * 0.1);
            sl.playSound(null, px, py, pz, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.9f, 0.8f);
        }

        // — 4. Final pillar burst (t=28) —
        if (t == 28) {
            FxGeom.bigPillar(sl, px, py + 0.1, pz, 3, 20, 0.78f, 0.63f, 1.0f, 3.0f);
            sl.playSound(null, px, py, pz, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0f, 1.2f);
        }

        // — 5. Climax burst (t=48) —
        if (t == 48) {
            // Frame 48 is the first frame after the ambient layer stops at 47, so the climax plays
            // without it.
            FxGeom.climax(sl, px, py, pz, ParticleTypes.PORTAL, 20, 2.0, ParticleTypes.WAX_OFF, 16);
            // White flash
            sl.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF), px, py + 1.5, pz, 1, 0, 0, 0, 0);
            // Global flash
            sl.setSkyFlashTime(2);
            sl.playSound(null, px, py, pz, SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.1f, 1.3f);
        }

        // — 6. Residual purple strands after climax (t=49+) —
        if (t >= 49 && t % 2 == 0) {
            // Fires on even frames 50 to 58, five single particles in all, each placed within 1.5
            // blocks horizontally and up to 2 blocks above the player.
            sl.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    px + (Math.random() - 0.5) * 3, py + Math.random() * 2, pz + (Math.random() - 0.5) * 3,
                    1, 0, 0.04, 0, 0);
        }
    }
}
