/*
 * Plays a 60-frame server-side particle and sound sequence around a player, drawing one frame per
 * call of tick. start records the player at frame 0 in a shared static map, which restarts a
 * sequence already running; tick advances only that player's counter and draws the matching frame
 * through the FxGeom helpers; remove drops the entry early. Frames 0 to 47 layer repeating ground
 * effects, and fixed frames fire the launch, shockwaves, burst and climax.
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

public final class AwakenCinematic {
    private static final int TOTAL_TICKS = 60;

    private AwakenCinematic() {
    }

    /**
     * Maps each player with a running sequence to the next frame number to draw.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    public static void start(ServerPlayer player) {
        ACTIVE.put(player.getUUID(), 0L);
    }

    public static void remove(UUID playerId) {
        ACTIVE.remove(playerId);
    }

    public static void tick(ServerPlayer player) {
        // Removing through the iterator keeps the scan valid when a finished entry is dropped
        // mid-loop.
        var it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (!e.getKey().equals(player.getUUID())) continue;
            long t = e.getValue();
            // The entry ends on the call after frame 59 is drawn, or at once if the player's level
            // is not a ServerLevel, so render only ever sees frames 0 to 59.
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

        // Nautilus ground rings throughout
        if (t <= 47) {
            FxGeom.fog(level, px, py, pz, ParticleTypes.CLOUD, 2, 1.6);
            // The radius grows by 0.08 per frame, from 1.4 at frame 0 to 5.08 at frame 46, and is
            // drawn on even frames only.
            if (t % 2 == 0) FxGeom.nautilusGround(level, px, py, pz, 1.4 + t * 0.08, 26, t * 0.2);
            if (t % 2 == 0) FxGeom.stardust(level, px, py, pz, ParticleTypes.END_ROD, 3, 2.0);
            // (t / 3) % 4 cycles 0..3, so the radius steps 2.2, 2.75, 3.3, 3.85 and then repeats.
            if (t % 3 == 0) FxGeom.runeRing(level, px, py + 0.9, pz, 2.2 + (t / 3) % 4 * 0.55, 20, t * 0.1);
            if (t % 5 == 0) FxGeom.poofPuff(level, px, py, pz);
        }

        // t=0: launch
        if (t == 0) {
            FxGeom.bigPillar(level, px, py + 0.1, pz, 10.0, 40, 1.0f, 1.0f, 1.0f, 4.0f);
            level.playSound(null, px, py, pz, SoundEvents.ELYTRA_FLYING, SoundSource.PLAYERS, 0.9f, 0.8f);
        }

        // Rune pillars climbing
        if (t >= 2 && t <= 47 && t % 3 == 0) {
            FxGeom.runeClimb(level, px, py + 0.2, pz, 10.0, 12, t * 0.15);
            FxGeom.sparkRing(level, px, py + 5.0, pz, 0.6, 6);
        }

        // Phantom sweep shockwaves (3 times)
        if (t == 6 || t == 12 || t == 18) {
            // Each shockwave is wider than the last: 3 at frame 6, 5 at frame 12 and 7 at frame
            // 18.
            float r = (t == 6) ? 3.0f : (t == 12) ? 5.0f : 7.0f;
            FxGeom.bigRing(level, px, py + 1.0, pz, r, 40, 1.0f, 1.0f, 1.0f, 4.0f, t * 0.1);
            level.playSound(null, px, py, pz, SoundEvents.PHANTOM_SWOOP, SoundSource.PLAYERS, 1.0f, 1.0f);
        }

        // t=24: big wind burst
        if (t == 24) {
            level.sendParticles(ParticleTypes.SONIC_BOOM, px, py + 1.2, pz, 1, 0, 0, 0, 0);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF), px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.playSound(null, px, py, pz, SoundEvents.PHANTOM_SWOOP, SoundSource.PLAYERS, 1.3f, 1.2f);
        }

        // t=48: climax
        if (t == 48) {
            FxGeom.climax(level, px, py, pz, ParticleTypes.CLOUD, 24, 2.4,
                    ParticleTypes.WAX_OFF, 12);
            level.sendParticles(ParticleTypes.SONIC_BOOM, px, py + 1.2, pz, 1, 0, 0, 0, 0);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF), px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.PHANTOM_SWOOP, SoundSource.PLAYERS, 1.3f, 1.2f);
        }

        else if (t >= 49 && t % 2 == 0) {
            level.sendParticles(ParticleTypes.END_ROD, px + (Math.random()-0.5)*2, py + 0.3,
                    pz + (Math.random()-0.5)*2, 1, 0, 0.06, 0, 0);
        }
    }
}
