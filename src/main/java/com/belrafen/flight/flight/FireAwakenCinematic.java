/*
 * Plays a 60-frame particle and sound sequence around one player, driven by repeated calls from
 * outside. start sets the player's frame counter to 0 in a static map shared by every player. Each
 * tick call for that player renders the current frame and then advances the counter. The entry is
 * dropped once the counter reaches 60 or the player is not in a ServerLevel, and remove drops it
 * early. render picks effects by frame number and draws them through FxGeom.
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

public final class FireAwakenCinematic {

    private FireAwakenCinematic() {}

    private static final int TOTAL_TICKS = 60;
    /**
     * Maps player UUID to the next frame to render; a player with no entry has nothing playing.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    public static void start(ServerPlayer player) {
        // put overwrites any existing entry, so calling start mid-sequence restarts it from frame
        // 0.
        ACTIVE.put(player.getUUID(), 0L);
    }

    public static void remove(UUID playerId) {
        ACTIVE.remove(playerId);
    }

    public static void tick(ServerPlayer player) {
        // Iterates the entries rather than calling get so that it.remove can drop a finished entry
        // during the loop without a ConcurrentModificationException.
        Iterator<Map.Entry<UUID, Long>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> e = it.next();
            if (!e.getKey().equals(player.getUUID())) continue;
            long t = e.getValue();
            // At t = 60 the entry is removed before rendering, so only frames 0 to 59 are ever
            // drawn; a player whose level is not a ServerLevel is dropped the same way.
            if (t >= TOTAL_TICKS || !(player.level() instanceof ServerLevel level)) { it.remove(); continue; }
            render(level, player, t);
            // The counter advances only after rendering, so the first tick after start draws frame
            // 0.
            e.setValue(t + 1);
        }
    }

    /**
     * Each block below tests t on its own, so several can fire on one frame; for example, t = 30
     * runs the ambience ring, witch dust, rune ring and poof, the rune climb, and the lava burst.
     */
    private static void render(ServerLevel level, ServerPlayer player, long t) {
        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        // ticks 0-47: ambience
        if (t <= 47) {
            FxGeom.fog(level, px, py, pz, ParticleTypes.LARGE_SMOKE, 2, 1.6);
            FxGeom.fog(level, px, py, pz, ParticleTypes.FLAME, 2, 1.6);
            if (t % 2 == 0)
                FxGeom.groundRing(level, px, py, pz, 1.4 + t * 0.08, 26, ParticleTypes.FLAME, t * 0.25);
            if (t % 2 == 0) FxGeom.stardust(level, px, py, pz, ParticleTypes.WITCH, 3, 2.2);
            if (t % 4 == 0) FxGeom.stardust(level, px, py, pz, ParticleTypes.LAVA, 1, 1.4);
            if (t % 3 == 0)
                FxGeom.runeRing(level, px, py + 0.9, pz, 2.4 + (t / 3) % 4 * 0.55, 20, t * 0.1);
            if (t % 5 == 0) FxGeom.poofPuff(level, px, py, pz);
        }

        // tick 0: pillar
        if (t == 0) {
            // Ten blocks tall with 40 particles gives one particle every 0.25 blocks; bigPillar
            // packs the three 0–1 colour components into an RGB int.
            FxGeom.bigPillar(level, px, py + 0.1, pz, 10, 40, 1.0f, 0.5f, 0.1f, 4.0f);
            level.playSound(null, px, py, pz, SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 1.3f, 0.7f);
        }

        // ticks 2-47: rune column + spark ring
        if (t >= 2 && t <= 47 && t % 3 == 0) {
            // Because t % 3 == 0 is also required, the first frame that fires is 3, then every
            // third frame up to 45.
            FxGeom.runeClimb(level, px, py + 0.2, pz, 10, 12, t * 0.15);
            FxGeom.sparkRing(level, px, py + 5.0, pz, 0.6, 6);
        }

        // ticks 7/14/21: growing fire rings
        if (t == 7 || t == 14 || t == 21) {
            // Frame 7 gives radius 3, frame 14 gives 5 and frame 21 gives 7, so each ring is wider
            // than the last.
            float r = t == 7 ? 3.0f : t == 14 ? 5.0f : 7.0f;
            FxGeom.bigRing(level, px, py + 0.15, pz, r, 40, 1.0f, 0.5f, 0.1f, 4.0f, t * 0.1);
            level.playSound(null, px, py, pz, SoundEvents.FLINTANDSTEEL_USE,
                    SoundSource.PLAYERS, 1.0f, 0.9f);
        }

        // tick 30: lava burst + flash
        if (t == 30) {
            // Twenty lava particles are scattered by sendParticles within the 1.4/0.9/1.4 offsets,
            // with speed 0.
            level.sendParticles(ParticleTypes.LAVA, px, py + 1.4, pz, 20, 1.4, 0.9, 1.4, 0);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                    px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.playSound(null, px, py, pz, SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 1.2f, 0.9f);
        }

        // 48: full climax
        if (t == 48) {
            FxGeom.climax(level, px, py, pz,
                    ParticleTypes.LAVA, 20, 1.6, ParticleTypes.SOUL_FIRE_FLAME, 24);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                    px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.BLAZE_SHOOT,
                    SoundSource.PLAYERS, 1.4f, 0.8f);
        }

        // afterglow
        if (t >= 49 && t % 2 == 0) {
            // Fires on frames 50, 52, 54, 56 and 58. (Math.random() - 0.5) * 4 places each flame
            // within 2 blocks of the player on x and z.
            level.sendParticles(ParticleTypes.FLAME,
                    px + (Math.random() - 0.5) * 4.0, py + 0.4,
                    pz + (Math.random() - 0.5) * 4.0, 1, 0, 0.08, 0, 0.0);
        }
    }
}
