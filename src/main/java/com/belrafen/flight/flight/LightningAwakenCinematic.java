/*
 * Plays a 62-frame lightning-themed cinematic around a server player. start puts the player's UUID
 * into the shared static ACTIVE map at frame 0. Each tick call for that player renders the current
 * frame and then advances the counter. render chooses effects only from the frame number: a
 * buildup through frame 47, a pillar ring at 0, bolts at 12, 22 and 32, a strike on the player at
 * 48, then afterglow. Particle geometry is delegated to FxGeom.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;

public final class LightningAwakenCinematic {
    private LightningAwakenCinematic() {}

    /**
     * Frames 0 through 61 are rendered; on the call that finds the counter at 62 the entry is
     * removed and nothing is drawn.
     */
    private static final int TOTAL_TICKS = 62;
    /**
     * Maps a player UUID to the next frame to render. start overwrites any existing entry, so
     * starting again restarts at frame 0. This is a plain static HashMap with no synchronization.
     */
    private static final Map<UUID, Long> ACTIVE = new HashMap<>();

    public static void start(ServerPlayer player) { ACTIVE.put(player.getUUID(), 0L); }
    public static void remove(UUID playerId) { ACTIVE.remove(playerId); }

    /**
     * Walks every entry but acts only on this player's, using the iterator so a finished entry can
     * be removed mid-loop without a ConcurrentModificationException; a player with no entry gets
     * nothing.
     */
    public static void tick(ServerPlayer player) {
        var it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (!e.getKey().equals(player.getUUID())) continue;
            long t = e.getValue();
            // The entry is also dropped, not paused, if the player is not in a ServerLevel, so the
            // cinematic cannot resume later.
            if (t >= TOTAL_TICKS || !(player.level() instanceof ServerLevel level)) { it.remove(); continue; }
            render(level, player, t);
            e.setValue(t + 1);
        }
    }

    /**
     * A visual-only bolt, so the strike shows without the normal lightning effects on blocks and
     * entities.
     */
    private static void bolt(ServerLevel level, double x, double y, double z) {
        LightningBolt b = new LightningBolt(EntityType.LIGHTNING_BOLT, level);
        b.setVisualOnly(true);
        b.setPos(x, y, z);
        level.addFreshEntity(b);
    }

    private static void render(ServerLevel level, ServerPlayer player, long t) {
        // The position is read fresh every frame, so all effects follow the player as they move.
        double px = player.getX(), py = player.getY(), pz = player.getZ();

        // buildup: lightning energy gathers around the body
        if (t <= 47) {
            FxGeom.fog(level, px, py, pz, ParticleTypes.ELECTRIC_SPARK, 2, 2.0);
            if (t % 2 == 0) {
                // The ring widens by 0.08 per frame and turns by 0.18 rad per frame; for example,
                // frame 0 gives radius 1.4 and frame 46 gives 5.08.
                FxGeom.groundRing(level, px, py, pz, 1.4 + t * 0.08, 26,
                        ParticleTypes.ELECTRIC_SPARK, t * 0.18);
            }
            if (t % 2 == 0) FxGeom.stardust(level, px, py, pz, ParticleTypes.ELECTRIC_SPARK, 3, 2.2);
            // t / 3 % 4 is long integer math cycling 0 to 3, so the radius steps through 2.2,
            // 2.75, 3.3 and 3.85 and repeats every 12 frames; frame 15 gives 5 % 4 = 1, so 2.75.
            if (t % 3 == 0) FxGeom.runeRing(level, px, py + 0.9, pz, 2.2 + (t / 3 % 4) * 0.55, 20, -t * 0.12);
            if (t % 5 == 0) FxGeom.poofPuff(level, px, py, pz);
        }

        // first tick: a ring of six blue-violet pillars around the player
        if (t == 0) {
            for (int i = 0; i < 6; i++) {
                // Pillars sit at 0, 60, ..., 300 degrees on a 3.2-block circle; the later blocks
                // recompute the same positions so climbs and bolts line up with them.
                double a = Math.toRadians(i * 60.0);
                FxGeom.bigPillar(level, px + Math.cos(a) * 3.2, py + 0.1, pz + Math.sin(a) * 3.2,
                        8.0, 30, 0.55f, 0.75f, 1.0f, 4f);
            }
            level.playSound(null, px, py, pz, SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.WEATHER, 1.2f, 1.3f);
        }
        // rune columns climb at each pillar during the buildup
        if (t >= 2 && t <= 47 && t % 3 == 0) {
            for (int i = 0; i < 6; i++) {
                double a = Math.toRadians(i * 60.0);
                double x = px + Math.cos(a) * 3.2, z = pz + Math.sin(a) * 3.2;
                FxGeom.runeClimb(level, x, py + 0.2, z, 8, 10, t * 0.15 + i);
                // lightning motes ring each column higher up
                FxGeom.sparkRing(level, x, py + 4.0, z, 0.5, 6);
            }
        }
        // three rounds of visual-only bolts strike at the pillar positions
        if (t == 12 || t == 22 || t == 32) {
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.WEATHER, 1.3f, 1.2f);
            for (int i = 0; i < 6; i++) {
                double a = Math.toRadians(i * 60.0);
                bolt(level, px + Math.cos(a) * 3.2, py, pz + Math.sin(a) * 3.2);
            }
        }

        // climax: a bolt strikes the player itself
        if (t == 48) {
            // Frame 48 is the first frame after the buildup window closes at 47.
            bolt(level, px, py, pz);
            FxGeom.bigPillar(level, px, py + 0.1, pz, 12.0, 40, 0.55f, 0.75f, 1.0f, 4f);
            FxGeom.climax(level, px, py, pz, ParticleTypes.ELECTRIC_SPARK, 40, 2.6,
                    ParticleTypes.WAX_OFF, 24);
            level.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFF),
                    px, py + 1.5, pz, 1, 0, 0, 0, 0);
            level.setSkyFlashTime(2);
            level.playSound(null, px, py, pz, SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.WEATHER, 1.3f, 0.9f);
        }

        // afterglow: sparks linger around the player
        if (t >= 49 && t % 2 == 0) {
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, px, py + 1.0, pz,
                    16, 2.4, 1.1, 2.4, 0.02);
        }
    }
}
