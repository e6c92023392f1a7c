/*
 * Plays a 64-frame gold, bell-themed cinematic around a server player. It keeps the same
 * per-player frame counter as the other awaken cinematics: start registers the UUID at frame 0,
 * and each tick call renders one frame, advances the counter and drops the entry at the end or
 * when the player is outside a ServerLevel. Effects are keyed to frame numbers: a buildup through
 * 47, a bell ring at 0, six pillars at 14, wide rings at 22 and 28, a golden climax at 48, then a
 * high haze. FxGeom draws the geometry.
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

public final class RealmAwakenCinematic {
    private RealmAwakenCinematic() {}

    /**
     * Frames 0 through 63 are rendered.
     */
    private static final int TOTAL_TICKS = 64;
    /**
     * Maps a player UUID to the next frame. A repeated start resets it to 0.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();
    /**
     * A single colored entity-effect particle reused by the fog, the star and the afterglow.
     */
    private static final ColorParticleOption GOLD =
            ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFFD24A);

    public static void start(ServerPlayer player) { ACTIVE.put(player.getUUID(), 0L); }
    public static void remove(UUID playerId) { ACTIVE.remove(playerId); }

    /**
     * Uses the iterator so the expired entry can be removed while looping; only this player's
     * entry is advanced.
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
        // A shared rotation of 0.06 rad per frame applied to the rune ring, the star and the
        // pillar angles, so those pieces turn together with time.
        double spin = t * 0.06;

        // buildup: gold fog, a crit ring at the feet and witch motes rising up the body
        if (t <= 47) {
            FxGeom.fog(level, px, py, pz, GOLD, 2, 1.8);
            if (t % 2 == 0) {
                // Rotation is negative, so this ring turns opposite to the rune ring; the radius
                // grows 0.075 per frame, from 1.4 at frame 0 to 4.85 at frame 46.
                FxGeom.groundRing(level, px, py, pz, 1.4 + t * 0.075, 24,
                        ParticleTypes.CRIT, -t * 0.15);
            }
            // Stardust starts only at frame 6, later than the fog and rings.
            if (t % 2 == 0 && t >= 6) {
                FxGeom.stardust(level, px, py, pz, ParticleTypes.WITCH, 3, 2.2);
            }
            if (t % 3 == 0) {
                // The radius cycles through 2.2, 2.75, 3.3 and 3.85 every 12 frames via long
                // integer division.
                FxGeom.runeRing(level, px, py + 0.12, pz, 2.2 + (t / 3 % 4) * 0.55,
                        22, spin);
            }
            // a spinning star on the ground
            if (t % 6 == 0 && t >= 10) {
                FxGeom.star(level, px, py + 0.14, pz, 3.0, 6, GOLD, spin);
            }
            if (t % 5 == 0) {
                FxGeom.poofPuff(level, px, py, pz);
            }
        }

        // first tick: the bell tolls
        if (t == 0) {
            FxGeom.bigRing(level, px, py + 0.1, pz, 1.8, 20, 1f, 0.95f, 0.75f, 2.5f, 0.0);
            level.playSound(null, px, py, pz, SoundEvents.BELL_RESONATE,
                    SoundSource.PLAYERS, 1.6f, 1.0f);
        }

        // six golden pillars rise around the player with a flash
        if (t == 14) {
            for (int i = 0; i < 6; i++) {
                // At frame 14 spin is 0.84 rad, so the hexagon of pillars is rotated by that much
                // from 0 degrees.
                double a = Math.toRadians(i * 60.0) + spin;
                FxGeom.bigPillar(level, px + Math.cos(a) * 3.0, py + 0.1,
                        pz + Math.sin(a) * 3.0, 8.0, 30, 1f, 0.83f, 0.29f, 4f);
            }
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                    px, py + 2.0, pz, 1, 0, 0, 0, 0);
            level.playSound(null, px, py, pz, SoundEvents.BELL_RESONATE,
                    SoundSource.PLAYERS, 1.6f, 1.0f);
        }

        // rune columns climb at each pillar during the rest of the buildup
        if (t >= 16 && t <= 47 && t % 3 == 0) {
            for (int i = 0; i < 6; i++) {
                double a = Math.toRadians(i * 60.0) + spin;
                double x = px + Math.cos(a) * 3.0, z = pz + Math.sin(a) * 3.0;
                FxGeom.runeClimb(level, x, py + 0.2, z, 8, 10, t * 0.15 + i);
                // motes ring each column higher up
                FxGeom.sparkRing(level, x, py + 4.0, z, 0.5, 6);
            }
        }

        // two wide rings at ground level, each with a bell
        if (t == 22 || t == 28) {
            // Both frames draw an identical 5-block ring; only the timing differs.
            FxGeom.bigRing(level, px, py + 0.15, pz, 5.0, 50, 1f, 0.85f, 0.2f, 4.5f, 0.0);
            level.playSound(null, px, py, pz, SoundEvents.BELL_RESONATE,
                    SoundSource.PLAYERS, 1.4f, 1.3f);
        }

        // climax: a golden burst with a flash
        if (t == 48) {
            // The burst fires in the frame after the buildup ends at 47.
            FxGeom.climax(level, px, py, pz, GOLD, 160, 3.0, ParticleTypes.WAX_OFF, 20);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                    px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.PLAYERS, 1.2f, 1.0f);
        }

        // afterglow: a gold haze high above the player
        if (t >= 49 && t % 2 == 0) {
            level.sendParticles(GOLD, px, py + 6.0, pz, 40, 4.0, 0.2, 4.0, 0.0);
        }
    }
}
