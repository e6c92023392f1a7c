/*
 * Plays a 60-frame sculk and warden themed cinematic around a server player. It uses the same
 * per-player counter scheme as the other awaken cinematics: start registers the UUID at frame 0,
 * and each tick call renders the current frame, advances it and removes the entry at 60 or when
 * the player is not in a ServerLevel. render picks effects by frame: a buildup through 47, eight
 * pillars at 0, heartbeat rings at 10 and 18, a sonic boom climax at 48, then drifting souls.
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

public final class YouyuAwakenCinematic {
    private YouyuAwakenCinematic() {}

    /**
     * Frames 0 through 59 are rendered.
     */
    private static final int TOTAL_TICKS = 60;
    /**
     * Maps a player UUID to the next frame. Calling start again restarts at 0.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    public static void start(ServerPlayer player) { ACTIVE.put(player.getUUID(), 0L); }
    public static void remove(UUID playerId) { ACTIVE.remove(playerId); }

    /**
     * Removal goes through the iterator so the loop survives it; other players' entries are
     * skipped untouched.
     */
    public static void tick(ServerPlayer player) {
        var it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (!e.getKey().equals(player.getUUID())) continue;
            long t = e.getValue();
            if (t >= TOTAL_TICKS || !(player.level() instanceof ServerLevel level)) { it.remove(); continue; }
            render(level, player, t);
            e.setValue(t + 1);
        }
    }

    private static void render(ServerLevel level, ServerPlayer player, long t) {
        double px = player.getX(), py = player.getY(), pz = player.getZ();

        // buildup: sculk souls wheel underfoot and charge pops drift up the body
        if (t <= 47) {
            FxGeom.fog(level, px, py, pz, ParticleTypes.SCULK_SOUL, 2, 1.8);
            if (t % 2 == 0) {
                // The radius grows 0.075 per frame and rotation is negative, so frame 20 gives
                // radius 2.9 at -2.4 rad.
                FxGeom.groundRing(level, px, py, pz, 1.4 + t * 0.075, 24,
                        ParticleTypes.SCULK_SOUL, -t * 0.12);
            }
            if (t % 2 == 0) {
                FxGeom.stardust(level, px, py, pz, ParticleTypes.SCULK_CHARGE_POP, 3, 2.0);
            }
            if (t % 3 == 0) {
                // The base of 2.6 makes this ring 0.4 wider than in the other cinematics; it
                // cycles 2.6, 3.15, 3.7, 4.25 every 12 frames.
                FxGeom.runeRing(level, px, py + 0.9, pz, 2.6 + (t / 3 % 4) * 0.55, 20, t * 0.1);
            }
            if (t % 5 == 0) {
                FxGeom.poofPuff(level, px, py, pz);
            }
        }

        // first tick: a ring of eight cyan pillars around the player
        if (t == 0) {
            for (int i = 0; i < 8; i++) {
                // Eight pillars spaced 45 degrees apart on a 3.2-block circle; the rune block
                // below reuses these exact angles and radius.
                double a = Math.toRadians(i * 45.0);
                FxGeom.bigPillar(level, px + Math.cos(a) * 3.2, py + 0.1,
                        pz + Math.sin(a) * 3.2, 6.0, 30, 0.12f, 0.7f, 0.7f, 4f);
            }
            level.playSound(null, px, py, pz, SoundEvents.WARDEN_TENDRIL_CLICKS,
                    SoundSource.PLAYERS, 1.2f, 0.8f);
        }
        // runes climb the eight pillars during the buildup
        if (t >= 2 && t <= 47 && t % 3 == 0) {
            for (int i = 0; i < 8; i++) {
                double a = Math.toRadians(i * 45.0);
                double x = px + Math.cos(a) * 3.2, z = pz + Math.sin(a) * 3.2;
                FxGeom.runeClimb(level, x, py + 0.2, z, 6, 8, t * 0.15 + i);
                // motes ring each pillar higher up
                FxGeom.sparkRing(level, x, py + 3.0, z, 0.45, 5);
            }
        }

        // two warden heartbeats: a wide ring, then a tight one
        if (t == 10 || t == 18) {
            // Frame 10 gets the wide 5-block ring and frame 18 the tight 2.5-block one; the ring
            // rotation offset is t * 0.1, so 1.0 and 1.8 rad.
            float r = t == 10 ? 5.0f : 2.5f;
            FxGeom.bigRing(level, px, py + 0.15, pz, r, 40, 0.12f, 0.7f, 0.7f, 4f, t * 0.1);
            level.playSound(null, px, py, pz, SoundEvents.WARDEN_HEARTBEAT,
                    SoundSource.PLAYERS, 1.2f, 0.8f);
        }

        // climax: a sonic boom at the player with a burst and a flash
        if (t == 48) {
            // Frame 48 is the first frame after the buildup ends.
            level.playSound(null, px, py, pz, SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.PLAYERS, 1.0f, 0.7f);
            level.sendParticles(ParticleTypes.SONIC_BOOM, px, py + 1.2, pz, 1, 0, 0, 0, 0);
            FxGeom.climax(level, px, py, pz, ParticleTypes.SCULK_SOUL, 36, 2.4,
                    ParticleTypes.SCULK_CHARGE_POP, 16);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                    px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
        }

        // afterglow: single sculk souls drift up near the player
        if (t >= 49 && t % 2 == 0) {
            level.sendParticles(ParticleTypes.SCULK_SOUL, px + (Math.random() - 0.5) * 3.0,
                    py + Math.random() * 1.5, pz + (Math.random() - 0.5) * 3.0, 1, 0, 0.03, 0, 0);
        }
    }
}
