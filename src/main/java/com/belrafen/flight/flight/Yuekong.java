package com.belrafen.flight.flight;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Yuekong flight ability: a flight speed boost, a forward dash, a super mode
 * reached by holding sprint in flight, and a rescue that restores health and
 * lifts the player high with slow falling.
 */
public final class Yuekong {
    private Yuekong() {}

    /**
     * The unlock flag is written both at the top level of the persistent data and inside its
     * PlayerPersisted compound.
     */
    private static final String TAG_UNLOCKED = "belrafen_yuekong_unlocked";

    public static boolean isUnlocked(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        if (d.getBooleanOr(TAG_UNLOCKED, false)) {
            return true;
        }
        // fall back to the copy under PlayerPersisted and restore the top-level flag
        CompoundTag persisted = d.getCompoundOrEmpty("PlayerPersisted");
        // Consulted only when the top-level flag is false or absent. Because reset writes false to
        // both copies, this fallback cannot bring back a reset unlock.
        if (persisted.getBooleanOr(TAG_UNLOCKED, false)) {
            d.putBoolean(TAG_UNLOCKED, true);
            return true;
        }
        return false;
    }

    public static void mark(ServerPlayer player) {
        player.getPersistentData().putBoolean(TAG_UNLOCKED, true);
        CompoundTag persisted =
                player.getPersistentData().getCompoundOrEmpty("PlayerPersisted");
        persisted.putBoolean(TAG_UNLOCKED, true);
        // The compound is put back so the flag is stored even when no PlayerPersisted tag existed
        // yet.
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    public static void reset(ServerPlayer player) {
        player.getPersistentData().putBoolean(TAG_UNLOCKED, false);
        CompoundTag persisted =
                player.getPersistentData().getCompoundOrEmpty("PlayerPersisted");
        persisted.putBoolean(TAG_UNLOCKED, false);
        player.getPersistentData().put("PlayerPersisted", persisted);
    }

    /** Flat multiplier for flight movement: 1.5x base, x36 when super. */
    public static float speedMultiplier(ServerPlayer player) {
        // advance the sprint-hold counter on every speed query
        tickSprint(player);
        if (!isUnlocked(player)) {
            return 1.0f;
        }
        // Reads SUPER_ON, which only setSuper changes, so the sprint count alone never raises the
        // speed.
        return SUPER_ON.contains(player.getUUID()) ? 36.0f : 1.5f;
    }

    /**
     * Counts consecutive ticks of sprinting in flight; the count resets as soon as
     * sprinting, the unlock or flight stops.
     */
    public static void tickSprint(ServerPlayer player) {
        // Every call adds one, so SUPER_HOLD_TICKS matches ticks only when this runs once per
        // tick. speedMultiplier also calls it.
        if (!player.isSprinting() || !isUnlocked(player)
                || !BelraFenManager.isFlightActive(player)) {
            SPRINT_HOLD.remove(player.getUUID());
            return;
        }
        int held = SPRINT_HOLD.merge(player.getUUID(), 1, Integer::sum);
        // the moment the hold threshold is reached: a sonic boom particle and sound
        if (held == SUPER_HOLD_TICKS && player.level() instanceof ServerLevel level) {
            // Fires only on the call that reaches exactly the threshold, so a long hold plays it
            // once.
            level.sendParticles(ParticleTypes.SONIC_BOOM,
                    player.getX(), player.getY() + 1.2, player.getZ(), 1, 0, 0, 0, 0);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WARDEN_SONIC_BOOM,
                    SoundSource.PLAYERS, 0.8f, 1.6f);
        }
    }

    /** True once you've held sprint in flight long enough to tip into super mode. */
    public static boolean isSuper(ServerPlayer player) {
        // Reads the sprint count, not SUPER_ON, and stays true until tickSprint clears the count.
        return SPRINT_HOLD.getOrDefault(player.getUUID(), 0) >= SUPER_HOLD_TICKS;
    }

    /** Ticks of sprint-hold in flight before super mode engages. */
    private static final int SUPER_HOLD_TICKS = 40; // 2 seconds

    private static final Map<UUID, Long> LAST_DASH = new HashMap<>();
    /**
     * Game ticks between dash starts; 8 ticks is 0.4 s at 20 ticks per second.
     */
    private static final long DASH_COOLDOWN = 8; // 0.4s
    // players with super mode switched on; drives the x36 speed multiplier
    private static final Set<UUID> SUPER_ON = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // consecutive ticks of sprint-hold while flying, tipping into super mode
    private static final Map<UUID, Integer> SPRINT_HOLD = new HashMap<>();

    /** Flip super mode and play the engage effects when it switches on. */
    public static void setSuper(ServerPlayer player, boolean active) {
        UUID id = player.getUUID();
        if (active) {
            if (!BelraFenManager.isFlightActive(player)) return;
            if (!isUnlocked(player)) return;
            // add returns false when the id is already present, so the effects play only on the
            // switch from off to on.
            if (!SUPER_ON.add(id)) return; // already super, stay quiet
            if (player.level() instanceof ServerLevel level) {
                // two purple rings around the player and a pillar rising from the feet
                FxGeom.bigRing(level, player.getX(), player.getY() + 0.2, player.getZ(),
                        4.0, 40, 0.6f, 0.4f, 1.0f, 4f, 0.0);
                FxGeom.bigRing(level, player.getX(), player.getY() + 1.2, player.getZ(),
                        2.5, 30, 0.78f, 0.63f, 1.0f, 3.5f, 0.5);
                FxGeom.bigPillar(level, player.getX(), player.getY() + 0.1, player.getZ(),
                        10.0, 30, 0.78f, 0.63f, 1.0f, 3f);
                // a sonic boom at the body
                level.sendParticles(ParticleTypes.SONIC_BOOM,
                        player.getX(), player.getY() + 1.2, player.getZ(), 1, 0, 0, 0, 0);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        SoundEvents.WARDEN_SONIC_BOOM,
                        SoundSource.PLAYERS, 0.9f, 1.5f);
            }
        } else {
            // Switching off has no flight or unlock check.
            SUPER_ON.remove(id);
        }
    }

    public static void onLogout(UUID uuid) {
        SUPER_ON.remove(uuid);
        LAST_DASH.remove(uuid);
        SPRINT_HOLD.remove(uuid);
    }

    /** Unlocks Yuekong: unlock flag, cinematic, totem effect and chat message. */
    public static void trigger(ServerPlayer player) {
        // The flag is set first so that checks made later this tick already see the unlock.
        mark(player);
        YuekongAwakenCinematic.start(player);
        BelraFenManager.totemFx(player, 5);
        player.sendSystemMessage(Component.translatable("message.belrafen.yuekong_unlocked")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Rescue: restore the player to max health and drop them gently. */
    public static void rescue(ServerPlayer player) {
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        // Fall distance is cleared before the teleport so no earlier fall carries over.
        player.fallDistance = 0;
        // lift them above the build height and let them glide down
        player.teleportTo(player.getX(), player.level().getMaxY() + 8, player.getZ());
        // 100 ticks (5 s) of Slow Falling at level I, ambient, with no particles and the icon
        // shown.
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, true, false, true));
    }

    /** A forward dash along the look direction, stopping short of the first wall. */
    public static void dash(ServerPlayer player) {
        if (!BelraFenManager.isFlightActive(player)) return;
        if (!isUnlocked(player)) return;
        long now = player.level().getGameTime();
        long last = LAST_DASH.getOrDefault(player.getUUID(), 0L);
        if (now - last < DASH_COOLDOWN) return;
        // The cooldown is stamped before the destination search, so a dash that finds no spot
        // still waits it out.
        LAST_DASH.put(player.getUUID(), now);

        ServerLevel level = player.level();
        // The look vector is unit length, so d is a distance in blocks.
        Vec3 look = player.getLookAngle();
        Vec3 from = player.position();

        // walk the dash forward from the player until the player's box no longer fits,
        // so the dash stops in front of the first wall instead of passing through it
        Vec3 dest = null;
        // Candidates step up in half blocks to 64 blocks, so no block along the way is skipped.
        // If the first step does not fit, the dash does nothing.
        for (double d = 0.5; d <= 64.0; d += 0.5) {
            Vec3 cand = from.add(look.scale(d));
            AABB bb = player.getBoundingBox().move(
                    cand.x - from.x, cand.y - from.y, cand.z - from.z);
            if (!level.noCollision(player, bb)) break;
            dest = cand;
        }
        if (dest == null) return;
        player.teleportTo(dest.x, dest.y, dest.z);
        // Cleared after the teleport so the jump adds no fall damage.
        player.fallDistance = 0;

        // The trail runs at chest height between both ends, using 24 points.
        FxGeom.line(level, from.x, from.y + 1.2, from.z, dest.x, dest.y + 1.2, dest.z,
                24, ParticleTypes.END_ROD);
        level.playSound(null, dest.x, dest.y, dest.z, SoundEvents.CHORUS_FRUIT_TELEPORT,
                SoundSource.PLAYERS, 1f, 1.1f);
        level.playSound(null, from.x, from.y, from.z, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 0.7f, 1.3f);
    }
}
