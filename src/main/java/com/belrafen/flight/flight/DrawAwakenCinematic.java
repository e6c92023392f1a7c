/*
 * Plays a 60-frame server-side flame and sweep sequence for one player, driven by start, tick and
 * remove over a static frame map like the other awaken cinematics. Every visual is centred 2.6
 * blocks ahead of the player in the horizontal direction they face, recomputed each frame so it
 * follows their turning, while sounds stay at the player. Fixed frames add two forward shockwaves,
 * a five-point star, a triple sweep and the climax.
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
import net.minecraft.world.phys.Vec3;

public final class DrawAwakenCinematic {
    private static final int TOTAL_TICKS = 60;

    private DrawAwakenCinematic() {
    }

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
            // Frames 0 to 59 are drawn; the call after that, or any call while the player is not
            // in a ServerLevel, removes the entry.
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
        // Dropping the vertical look component before normalising keeps the centre level with the
        // player's feet whatever the pitch. Example: facing due east gives fwd (1, 0, 0), so the
        // centre sits at px + 2.6, pz.
        var fwd = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z).normalize();
        double cx = px + fwd.x * 2.6;
        double cz = pz + fwd.z * 2.6;

        // Ground flame rings throughout
        if (t <= 47) {
            FxGeom.fog(level, cx, py, cz, ParticleTypes.LARGE_SMOKE, 2, 1.4);
            FxGeom.fog(level, cx, py, cz, ParticleTypes.FLAME, 1, 1.2);
            if (t % 2 == 0)
                FxGeom.groundRing(level, cx, py, cz, 1.4 + t * 0.075, 24, ParticleTypes.FLAME, -t * 0.2);
            if (t % 2 == 0) FxGeom.stardust(level, cx, py, cz, ParticleTypes.CRIT, 3, 1.8);
            // The radius cycles through 2.0, 2.5, 3.0 and 3.5.
            if (t % 3 == 0) FxGeom.runeRing(level, cx, py + 0.8, cz, 2.0 + (t / 3) % 4 * 0.5, 18, t * 0.12);
            if (t % 5 == 0) FxGeom.poofPuff(level, cx, py, cz);
        }

        // t=0: launch
        if (t == 0) {
            FxGeom.bigPillar(level, cx, py + 0.1, cz, 6.0, 40, 0.9f, 0.1f, 0.1f, 4.0f);
            level.playSound(null, px, py, pz, SoundEvents.BELL_BLOCK, SoundSource.PLAYERS, 1.4f, 1.3f);
        }

        // Flame pillars climbing
        if (t >= 2 && t <= 47 && t % 3 == 0) {
            FxGeom.runeClimb(level, cx, py + 0.2, cz, 6.0, 10, t * 0.15);
            FxGeom.sparkRing(level, cx, py + 3.0, cz, 0.5, 6);
        }

        // Shockwaves forward
        if (t == 7 || t == 13) {
            // Only two rings here: radius 3.0 at frame 7 and 5.5 at frame 13.
            float r = (t == 7) ? 3.0f : 5.5f;
            FxGeom.bigRing(level, cx, py + 0.15, cz, r, 36, 0.9f, 0.1f, 0.1f, 4.0f, t * 0.1);
            level.playSound(null, px, py, pz, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.1f, 0.8f);
        }

        // t=20: star burst
        if (t == 20) {
            // The star and the sweep are placed from eye height rather than the feet, so they
            // follow the player's eye level.
            FxGeom.star(level, cx, player.getEyeY() - 0.3, cz, 1.6, 5, ParticleTypes.END_ROD, t * 0.1);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF), cx, player.getEyeY() - 0.3, cz, 1, 0, 0, 0, 0);
            level.playSound(null, px, py, pz, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2f, 0.8f);
        }

        // t=32: triple sweep
        if (t == 32) {
            FxGeom.tripleSweep(level, cx, player.getEyeY() - 0.5, cz, 1.8);
            level.playSound(null, px, py, pz, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.0f, 1.1f);
        }

        // t=48: climax
        if (t == 48) {
            FxGeom.climax(level, cx, py, cz, ParticleTypes.LAVA, 20, 1.6,
                    ParticleTypes.FLAME, 24);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF), cx, player.getEyeY() - 0.3, cz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.4f, 0.7f);
        }

        // Continuous flame update
        else if (t >= 49 && t % 2 == 0) {
            FxGeom.bigRing(level, cx, player.getEyeY() - 0.5, cz, 2.5, 20, 0.9f, 0.1f, 0.1f, 3.0f, t * 0.15);
        }
    }
}
