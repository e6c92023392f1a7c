/*
 * Runs the same per-player 60-frame lifecycle as the fire sequence, with start, tick and remove
 * working on a static map of frame counters. tick renders the current frame, advances it, and
 * drops the entry at frame 60 or when the player is not in a ServerLevel. render layers effects by
 * frame: ambience and three orbiting dust points through frame 47, four diagonal pillars at frame
 * 0, corner columns on even frames from 2 to 46, a climax at 48, and drifting mist on even frames
 * after that.
 */
package com.belrafen.flight.flight;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Cinematic ritual for Huiying (purple).
 * Three dust echoes orbit the player with rune rings; four pillars stand around
 * the player with reverse-portal columns; ends in a flash climax.
 */
public final class HuiyingAwakenCinematic {

    private HuiyingAwakenCinematic() {}

    private static final int TOTAL_TICKS = 60;
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();
    /**
     * Built once and reused on every even ambience frame instead of being created per call.
     */
    private static final ColorParticleOption PURPLE =
        ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xB24BDF);

    public static void start(ServerPlayer player) {
        ACTIVE.put(player.getUUID(), 0L);
    }

    public static void remove(UUID playerId) {
        ACTIVE.remove(playerId);
    }

    public static void tick(ServerPlayer player) {
        Iterator<Map.Entry<UUID, Long>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            if (!e.getKey().equals(player.getUUID())) continue;
            long t = e.getValue();
            // Frames 0 to 59 render; the entry is removed when the counter reaches 60.
            if (t >= TOTAL_TICKS || !(player.level() instanceof ServerLevel level)) { it.remove(); continue; }
            render(level, player, t);
            e.setValue(t + 1);
        }
    }

    private static void render(ServerLevel level, ServerPlayer player, long t) {
        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        // ticks 0-47: ambience + the 3 orbiting echoes
        if (t <= 47) {
            FxGeom.fog(level, px, py, pz, ParticleTypes.SOUL_FIRE_FLAME, 2, 1.6);
            // Both radius and count grow with t: at t = 0 the ring has radius 1.4 and 26
            // particles, and at t = 47 it has radius 5.395 and 44 particles, since 47 * 0.4 = 18.8
            // truncates to 18.
            FxGeom.nautilusGround(level, px, py, pz, 1.4 + t * 0.085, 26 + (int)(t * 0.4), t * 0.18);
            // The t >= 4 condition holds back the witch dust until frame 4.
            if (t % 2 == 0 && t >= 4) FxGeom.stardust(level, px, py, pz, ParticleTypes.WITCH, 3, 2.2);
            if (t % 3 == 0)
                FxGeom.runeRing(level, px, py + 0.9, pz, 2.2 + (t / 3) % 4 * 0.55, 20, t * 0.1);
            if (t % 2 == 0) level.sendParticles(PURPLE, px, py + 1.2, pz, 8, 0.9, 0.7, 0.9, 0.0);
            if (t % 5 == 0) FxGeom.poofPuff(level, px, py, pz);

            // 3 echoes orbiting; the orbit radius alternates every tick
            double baseA = t * 0.2;
            double r = t % 2 == 0 ? 1.1 : 1.7;
            for (int i = 0; i < 3; i++) {
                // The orbit turns 0.2 radians per frame, and the three points are spaced 120
                // degrees apart.
                double a = baseA + Math.toRadians(i * 120.0);
                // Height bobs between 0.85 and 1.35, with each point phase-shifted by i radians so
                // they don't bob together.
                double h = 1.1 + Math.sin(baseA * 2 + i) * 0.25;
                double bx = px + Math.cos(a) * r;
                double bz = pz + Math.sin(a) * r;
                level.sendParticles(new DustParticleOptions(0xB244DD, 1.5f), bx, py + h, bz, 1, 0, 0, 0, 0.0);
                FxGeom.sparkRing(level, bx, py + h, bz, 0.35, 4);
                // The mini rune ring's spin equals the point's orbit angle, so it turns with the
                // orbit.
                if (t % 2 == 0) FxGeom.runeRing(level, bx, py + h, bz, 0.55, 5, a);
            }
        }

        // tick 0: the 4 corner pillars
        if (t == 0) {
            for (int i = 0; i < 4; i++) {
                // The 45-degree offset puts the pillars on the diagonals, 3 blocks out, at about
                // ±2.12 on both x and z.
                double a = Math.toRadians(i * 90.0 + 45.0);
                FxGeom.bigPillar(level, px + Math.cos(a) * 3.0, py + 0.1, pz + Math.sin(a) * 3.0,
                    7.0, 30, 0.75f, 0.25f, 0.88f, 4.0f);
            }
            level.playSound(null, px, py, pz, SoundEvents.PORTAL_TRIGGER,
                SoundSource.PLAYERS, 0.9f, 0.9f);
        }

        // ticks 7/14: purple dust rings
        if (t == 7 || t == 14) {
            // Frame 7 gives radius 3 and frame 14 gives radius 5.
            float r = t == 7 ? 3.0f : 5.0f;
            FxGeom.bigRing(level, px, py + 1.2, pz, r, 36, 0.75f, 0.25f, 0.88f, 4.0f, t * 0.1);
            level.playSound(null, px, py, pz, SoundEvents.PORTAL_TRIGGER,
                SoundSource.PLAYERS, 0.8f, 1.1f);
        }

        // ticks 2-47: reverse-portal columns at the 4 corners + spark rings + rune climbs
        if (t >= 2 && t <= 47 && t % 2 == 0) {
            for (int i = 0; i < 4; i++) {
                double a = Math.toRadians(i * 90.0 + 45.0);
                double x = px + Math.cos(a) * 3.0, z = pz + Math.sin(a) * 3.0;
                // Nine particles, j = 0 to 8, spaced 0.8 apart, span from 0.2 to 6.6 blocks above
                // the player's feet.
                for (int j = 0; j <= 8; j++)
                    level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                        x, py + 0.2 + j * 0.8, z, 1, 0.08, 0, 0.08, 0.02);
                FxGeom.sparkRing(level, x, py + 3.5, z, 0.5, 6);
                // Adding i offsets each corner's spiral by 1 radian so the four climbs are out of
                // step.
                FxGeom.runeClimb(level, x, py + 0.2, z, 7.0, 10, t * 0.15 + i);
            }
        }

        // 48: climax + flash
        if (t == 48) {
            FxGeom.climax(level, px, py, pz,
                ParticleTypes.PORTAL, 20, 2.0, ParticleTypes.WAX_OFF, 16);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                px, py + 1.4, pz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.PORTAL_TRIGGER,
                SoundSource.PLAYERS, 1.2f, 1.3f);
        }

        // 49+: dissipation mist
        if (t >= 49 && t % 2 == 0) {
            // Fires on frames 50 to 58. Math.random() * 2.0 sets a random height from 0 up to 2
            // blocks above the player for each burst of 12.
            level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                px, py + Math.random() * 2.0, pz, 12, 1.2, 1.0, 1.2, 0.04);
            FxGeom.stardust(level, px, py, pz, ParticleTypes.WITCH, 2, 1.6);
        }
    }
}
