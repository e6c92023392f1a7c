/*
 * Runs a per-player sword progression on the server: event handlers watch kills, damage, deaths
 * and pearl impacts to grant unlock flags, each written twice into the player's persistent data,
 * once at top level and once in a mirrored sub-compound. One sword per player is attuned through
 * flags in its custom data, and the first float of its custom model data records its form (flying,
 * drawn, home or dropped), which also lets the drawn state be restored at login. Static UUID-keyed
 * sets and maps hold session state: who is flying or drawn, pending recalls, strike slots, fall
 * peaks and kill streaks. The server tick reads that state every tick to keep flight abilities
 * applied, finish recalls and run automatic strikes at nearby enemies. Commands under /belrafen
 * grant, reset or replay awakenings, and the logout handler clears most of the session state.
 */
package com.belrafen.flight.flight;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.belrafen.flight.item.BelraFenTier;
import com.belrafen.flight.network.DrawnStatePayload;
import com.belrafen.flight.network.FlyingStatePayload;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Manages unlock state, toggled sword flight, draw state, and sword recall. */
@EventBusSubscriber(modid = "belrafen")
public final class BelraFenManager {

    /**
     * Key for the realm unlock flag, which gates attuning, drawing, flight and recall. Like every
     * unlock key here, it is written at the top level of the player's persistent data and again
     * inside the PERSISTED sub-compound. A reader that finds it only in the mirror copies it back
     * to the top level.
     */
    private static final String TAG_UNLOCKED = "belrafen_unlocked";
    /**
     * Key for the flight unlock earned by a 100-block fall. markFlightUnlocked also writes the
     * legacy "swordflight_unlocked" key beside it in the mirror, and isFlightUnlocked accepts
     * either key.
     */
    private static final String TAG_FLIGHT_UNLOCKED = "belrafen_flight_unlocked";
    /**
     * Key for the draw unlock, set by progressKillStreak once three qualifying kills fall inside
     * 100 ticks, or by the unlock draw command.
     */
    private static final String TAG_DRAW_UNLOCKED = "belrafen_draw_unlocked";
    /**
     * Custom-data flag on the sword item, not on the player, that marks it as attuned. attune
     * writes it together with TAG_SWORD_OWNER, and stripSwordHeart removes both.
     */
    private static final String TAG_SWORD_HEART = "belrafen_swordheart";
    /** The attuning player's UUID, stored beside the swordheart flag. */
    private static final String TAG_SWORD_OWNER = "belrafen_sword_owner";
    /** Sub-compound of the player's persistent data that mirrors the unlock flags. */
    private static final String PERSISTED = "PlayerPersisted";

    /**
     * Private constructor: the class is used only through its static members, all keyed by player
     * UUID.
     */
    private BelraFenManager() {
    }

    /** Players currently in sword-flight mode (server-side truth). */
    private static final Set<UUID> FLYING = new HashSet<>();
    /** Players currently drawing/wielding their attuned sword. */
    private static final Set<UUID> DRAWN = new HashSet<>();
    /** One strike slot holding its current swing, if any. */
    private static final class StrikeSlot {
        /**
         * The swing this slot is playing, or null when the slot is free to start a new one. The
         * tick loop clears it once the swing's duration has elapsed or the player dies.
         */
        StrikeAnim anim;
    }
    /**
     * Per-player strike slot arrays: length 1 normally, 3 with Huiying on. acquireSlots rebuilds
     * the array when the count changes, and deactivate and logout drop it.
     */
    private static final java.util.Map<UUID, StrikeSlot[]> STRIKE_SLOTS = new java.util.HashMap<>();
    /** Tick at which the next soul-strike should fire for a player. */
    private static final java.util.Map<UUID, Long> STRIKE_NEXT = new java.util.HashMap<>();
    /** Which slot index fires on the next auto-swing (round-robin for multi-slot). */
    private static final java.util.Map<UUID, Integer> STRIKE_TURN = new java.util.HashMap<>();
    /** Players with a sword recall in flight: arrive tick + whether to auto-fly on arrival. */
    private record PendingRecall(long arriveTick, boolean flyOnArrive) {}
    /**
     * Recalls waiting for their arrival tick. While an entry exists the sword is already back in
     * the inventory, further recalls are refused, and the tick hides the sword's model. On arrival
     * the entry may start flight.
     */
    private static final java.util.Map<UUID, PendingRecall> PENDING_RECALLS = new java.util.HashMap<>();

    /** Tick until which a monster hit still counts (drives the unlock timing window). */
    private static final java.util.Map<UUID, Long> HURT_BY_MONSTER = new java.util.HashMap<>();
    /** Sliding window of monster-kill timestamps (drives the draw unlock). */
    private static final java.util.Map<UUID, ArrayDeque<Long>> KILL_STREAKS = new java.util.HashMap<>();
    /** Last tick the player took any real damage (used to enforce consecutive kills). */
    private static final java.util.Map<UUID, Long> LAST_HURT_ANY = new java.util.HashMap<>();
    /** Highest Y reached in the current fall (used by the 100-block fall awakening). */
    private static final java.util.Map<UUID, Double> FALL_PEAK_Y = new java.util.HashMap<>();

    /** Lightning mechanism: unlocked by being struck by lightning at Y>=200 while drawn. */
    private static final String TAG_LIGHTNING_UNLOCKED = "belrafen_lightning_unlocked";
    /**
     * Persisted copy of the lightning toggle. LIGHTNING_ON holds the live value, and onLoggedIn
     * rebuilds it from this key, top-level or mirrored, for players who have lightning unlocked.
     */
    private static final String TAG_LIGHTNING_ENABLED = "belrafen_lightning_enabled";
    /** Players with lightning soul-strikes switched ON this session. */
    private static final Set<UUID> LIGHTNING_ON = new HashSet<>();

    /** Fire mechanism: unlocked by dying in lava in the Nether while drawn. */
    private static final String TAG_FIRE_UNLOCKED = "belrafen_fire_unlocked";
    /**
     * Persisted fire toggle. setFireEnabled keeps it in step with FIRE_ON, and it is read back at
     * login.
     */
    private static final String TAG_FIRE_ENABLED = "belrafen_fire_enabled";
    /**
     * Players whose landed drawn strikes have a 50% chance to set the target on fire; filled from
     * TAG_FIRE_ENABLED at login.
     */
    private static final Set<UUID> FIRE_ON = new HashSet<>();

    /** Huiying: unlocked by hitting an End Crystal with an Ender Pearl while drawn in the End. */
    private static final String TAG_HUIYING_UNLOCKED = "belrafen_huiying_unlocked";
    /**
     * Persisted Huiying toggle. setHuiyingEnabled writes it at both levels, and onLoggedIn
     * restores HUIYING_ON from it.
     */
    private static final String TAG_HUIYING_ENABLED = "belrafen_huiying_enabled";
    /** Youyu: unlocked by dying to Sonic Boom damage while flying. */
    private static final String TAG_YOUYU_UNLOCKED = "belrafen_youyu_unlocked";
    /** Cangyong: unlocked by drowning while flying and holding the Heart of the Sea. */
    private static final String TAG_CANGYONG_UNLOCKED = "belrafen_cangyong_unlocked";
    /**
     * Players running three strike slots instead of one; the drawn-strike loop reads this every
     * tick to choose the slot count.
     */
    private static final Set<UUID> HUIYING_ON = new HashSet<>();
    /** Expiry tick of each player's awakening death-save window (null/expired = inactive). */
    private static final java.util.Map<UUID, Long> AWAKEN_SAVE = new java.util.HashMap<>();

    /** Fires a totem overlay effect for {@code which}: 0 lightning,1 fire,2 ender,3 sculk,4 tide,5 void. */
    static void totemFx(ServerPlayer p, int which) {
        // Goes to this player alone, so other players see no overlay. Callers pass the code that
        // matches the awakening just granted, for example 0 after lightning and 3 after Youyu.
        PacketDistributor.sendToPlayer(p,
                new com.belrafen.flight.network.TotemFxPayload(which));
    }

    // ---- Unlock handling ----------------------------------------------------

    public static boolean isUnlocked(ServerPlayer player) {
        // Reads the top-level flag first. When only the PERSISTED mirror holds it, the flag is
        // copied back to the top level, so later calls stop at the first check. A player with
        // neither entry reads as locked.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_UNLOCKED, false)) return true;
        // Fallback to the mirrored entry.
        CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
        if (persisted.getBooleanOr(TAG_UNLOCKED, false)) {
            data.putBoolean(TAG_UNLOCKED, true);
            return true;
        }
        return false;
    }

    /** Unlocks when a monster kill follows a hit within the timing window. */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // The kill must be credited to a server player through the damage source's entity, and the
        // victim must implement Enemy. The sword may be in either hand at the moment of death, not
        // necessarily the hand that struck.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getEntity() instanceof Enemy)) return;
        boolean withSword = player.getMainHandItem().is(ItemTags.SWORDS)
                || player.getOffhandItem().is(ItemTags.SWORDS);
        // Every sword kill of a monster feeds the draw streak.
        if (withSword) progressKillStreak(player);
        // Streak progress comes before this exit, so sword kills keep counting toward Draw even
        // after the realm unlock. A kill without a sword feeds nothing.
        if (!withSword || isUnlocked(player)) return;
        long now = player.level().getGameTime();
        Long lastHurt = HURT_BY_MONSTER.get(player.getUUID());
        // HURT_BY_MONSTER holds the end tick of the window, not the hit tick, and a kill is
        // accepted up to 60 ticks past that end. Example: 4 damage at tick 1000 stores 1040; a
        // kill at 1100 gives 60 and unlocks, while a kill at 1101 gives 61 and reports too slow. A
        // player never hit by a monster has no entry and is also told too slow.
        if (lastHurt == null || now - lastHurt > 60L) {
            player.sendSystemMessage(Component.translatable("message.belrafen.too_slow")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // The flag is marked before the cinematic and message. The isUnlocked check above keeps
        // this branch from running again until a reset command clears the flag.
        markUnlocked(player);
        RealmAwakenCinematic.start(player);
        player.sendSystemMessage(Component.translatable("message.belrafen.unlocked")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Tracks when a monster last damaged the player (starts the timing window). */
    @SubscribeEvent
    public static void onLivingDamage(net.neoforged.neoforge.event.entity.living.LivingDamageEvent.Post event) {
        // Runs after damage has been applied. Only server players are tracked, so monsters hurting
        // each other never reach the maps below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Any real damage resets the consecutive-kill draw streak.
        if (event.getHealthDamage() > 0) LAST_HURT_ANY.put(player.getUUID(), player.level().getGameTime());
        // Lightning awakening: drawn at world height Y >= 200 and struck by lightning.
        if (player.getY() >= 200 && DRAWN.contains(player.getUUID())
                && event.getSource().is(net.minecraft.tags.DamageTypeTags.IS_LIGHTNING)
                && !isLightningUnlocked(player)) {
            // All four conditions are tested on every damage event: Y of 200 or more, drawn, a
            // damage type tagged as lightning, and lightning still locked. The unlock switches
            // strikes on immediately and sends the state. It then heals to full and opens a
            // 100-tick window (5 s at 20 ticks per second) that onAwakenSaveDeath reads.
            markLightningUnlocked(player);
            LightningAwakenCinematic.start(player);
            setLightningEnabled(player, true);
            broadcastLightning(player);
            // Brief "totem" window — 5s death-save + heal now.
            AWAKEN_SAVE.put(player.getUUID(), player.level().getGameTime() + 100L);
            player.setHealth(player.getMaxHealth());
            totemFx(player, 0);
        }
        // Only damage whose source entity implements Enemy arms the window. The stored value is an
        // end tick: 2.5 damage at tick 500 stores 525, and a fully absorbed hit with 0 health
        // damage stores the current tick. Each new hit overwrites the previous end tick, even when
        // the new one is earlier.
        if (!(event.getSource().getEntity() instanceof Enemy)) return;
        // Heavier hits keep the window armed longer (10 ticks per point of damage).
        HURT_BY_MONSTER.put(player.getUUID(), player.level().getGameTime()
                + (long) (Math.max(0f, event.getHealthDamage()) * 10));
    }

    /** Fire awakening: drawn, die in lava in the Nether — survive once and unlock Fire. */
    @SubscribeEvent
    public static void onLavaDeath(LivingDeathEvent event) {
        // One of several LivingDeathEvent handlers in this class; each checks its own conditions
        // and cancels the death only when all of them hold. This one needs the player drawn, Fire
        // still locked, standing in lava, killed by lava damage, and in the Nether.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!DRAWN.contains(player.getUUID()) || isFireUnlocked(player)) return;
        if (!player.isInLava() || !event.getSource().is(DamageTypes.LAVA)) return;
        if (player.level().dimension() != net.minecraft.world.level.Level.NETHER) return;
        // Cancelling the event keeps the player alive. Health is then set to full, burning is
        // cleared, and 400 ticks (20 s) of Fire Resistance are granted.
        event.setCanceled(true);
        player.setHealth(player.getMaxHealth());
        player.addEffect(new MobEffectInstance(
                MobEffects.FIRE_RESISTANCE, 400, 0));
        player.clearFire();
        markFireUnlocked(player);
        FireAwakenCinematic.start(player);
        // As with the lightning awakening, unlocking switches the element on at once;
        // setFireEnabled also sends the new state to the client.
        setFireEnabled(player, true);
        totemFx(player, 1);
        player.sendSystemMessage(Component.translatable("message.belrafen.fire_unlocked")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Cangyong awakening: flying and holding the Heart of the Sea while drowning. */
    @SubscribeEvent
    public static void onDrownDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Requires sword flight (FLYING, not DRAWN), Cangyong still locked, the player in water,
        // drowning as the cause, and a Heart of the Sea in either hand.
        if (!FLYING.contains(player.getUUID()) || isCangyongUnlocked(player)) return;
        if (!player.isInWater() || !event.getSource().is(DamageTypes.DROWN)) return;
        if (!holdingHeartOfTheSea(player)) return;
        // After the save, the player gets 60 ticks (3 s) of Water Breathing, flagged ambient with
        // particles hidden and the icon shown.
        event.setCanceled(true);
        player.setHealth(player.getMaxHealth());
        markCangyongUnlocked(player);
        broadcastCangyong(player);
        CangyongAwakenCinematic.start(player);
        totemFx(player, 4);
        player.addEffect(new MobEffectInstance(
                MobEffects.WATER_BREATHING, 60, 0, true, false, true));
        player.sendSystemMessage(Component.translatable("message.belrafen.cangyong_unlocked")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Youyu awakening: flying, die to Sonic Boom damage — survive once and unlock Youyu. */
    @SubscribeEvent
    public static void onSonicBoomDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Unlike the lava and drowning awakenings there is no location or water check: any Sonic
        // Boom death while flying qualifies, once, until reset flight sculk clears the flag.
        if (!FLYING.contains(player.getUUID()) || isYouyuUnlocked(player)) return;
        if (!event.getSource().is(DamageTypes.SONIC_BOOM)) return;
        // Totem-style resurrection: cancel death, full heal, grant Resistance + mark unlocked.
        event.setCanceled(true);
        // This Resistance lasts 60 ticks. Once Youyu is unlocked, the flight tick keeps a 45-tick
        // Resistance refreshed for as long as the player flies.
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        markYouyuUnlocked(player);
        broadcastYouyu(player);
        YouyuAwakenCinematic.start(player);
        totemFx(player, 3);
        player.addEffect(new MobEffectInstance(
                MobEffects.RESISTANCE, 60, 0, true, false, true));
        player.sendSystemMessage(Component.translatable("message.belrafen.youyu_unlocked")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Huiying awakening: strike an End Crystal with an Ender Pearl while drawn in the End. */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Fires on every projectile impact; only Ender Pearls thrown by a server player get past
        // the first two checks. The pearl's owner, not the pearl, must be drawn and in the End,
        // and the ray trace must have hit an End Crystal entity rather than a block.
        if (!(event.getProjectile() instanceof net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl pearl)) return;
        if (!(pearl.getOwner() instanceof ServerPlayer player)) return;
        if (!DRAWN.contains(player.getUUID()) || isHuiyingUnlocked(player)) return;
        if (player.level().dimension() != net.minecraft.world.level.Level.END) return;
        if (!(event.getRayTraceResult() instanceof net.minecraft.world.phys.EntityHitResult hit)
                || !(hit.getEntity() instanceof net.minecraft.world.entity.boss.enderdragon.EndCrystal)) return;
        // The impact event is left uncancelled. Huiying is switched on as it unlocks, and
        // setHuiyingEnabled already sends the state.
        markHuiyingUnlocked(player);
        HuiyingAwakenCinematic.start(player);
        setHuiyingEnabled(player, true);
        broadcastHuiying(player);
        // ~5s death-save window so a killing blow around awakening doesn't kill them.
        AWAKEN_SAVE.put(player.getUUID(), player.level().getGameTime() + 100L);
        player.setHealth(player.getMaxHealth());
        totemFx(player, 2);
        player.sendSystemMessage(Component.translatable("message.belrafen.huiying_unlocked")
                .withStyle(ChatFormatting.GOLD));
    }

    /** Cancels a death within the awakening save window and heals to full (totem-style). */
    @SubscribeEvent
    public static void onAwakenSaveDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The window is used up on its first use: a death inside it is cancelled once. The entry
        // is removed on both paths, so an expired entry is cleared at the player's next death. The
        // bound is inclusive: with an end of 5100, a death at tick 5100 is saved and one at 5101
        // is not.
        Long until = AWAKEN_SAVE.get(player.getUUID());
        if (until == null || player.level().getGameTime() > until) {
            AWAKEN_SAVE.remove(player.getUUID());
            return;
        }
        AWAKEN_SAVE.remove(player.getUUID());
        event.setCanceled(true);
        player.setHealth(player.getMaxHealth());
        player.clearFire();
        player.sendSystemMessage(Component.translatable("message.belrafen.awaken_saved")
                .withStyle(ChatFormatting.GOLD));
    }

    private static void markUnlocked(ServerPlayer player) {
        // Writes the flag at the top level and in the PERSISTED mirror. Putting the mirror
        // compound back under PERSISTED makes the change part of the player data whatever
        // getCompoundOrEmpty returned.
        player.getPersistentData().putBoolean(TAG_UNLOCKED, true);
        // Mirror into the persisted entry too.
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_UNLOCKED, true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    /** Flight can only be toggled once the player has kept falling for >= 100 blocks. */
    public static boolean isFlightUnlocked(ServerPlayer player) {
        // Unlike the other readers, a hit in the mirror also rewrites the mirror under the current
        // key. A player who has only the legacy "swordflight_unlocked" entry is therefore moved to
        // the current key on first read.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_FLIGHT_UNLOCKED, false)) return true;
        CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
        // Current key, or the legacy "swordflight_unlocked" key — migrated to the current key.
        if (persisted.getBooleanOr(TAG_FLIGHT_UNLOCKED, false)
                || persisted.getBooleanOr("swordflight_unlocked", false)) {
            data.putBoolean(TAG_FLIGHT_UNLOCKED, true);
            persisted.putBoolean(TAG_FLIGHT_UNLOCKED, true);
            data.put(PERSISTED, persisted);
            return true;
        }
        return false;
    }

    /** Draw ability: unlocked by 3 sword kills of monsters within 5 seconds without taking damage. */
    public static boolean isDrawUnlocked(ServerPlayer player) {
        // Same two-level read as isUnlocked: a flag found only in the mirror is promoted to the
        // top level, and the mirror is left unchanged.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_DRAW_UNLOCKED, false)) return true;
        CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
        if (persisted.getBooleanOr(TAG_DRAW_UNLOCKED, false)) {
            data.putBoolean(TAG_DRAW_UNLOCKED, true);
            return true;
        }
        return false;
    }

    private static void markDrawUnlocked(ServerPlayer player) {
        // Called by progressKillStreak and the unlock draw command. reset draw writes false to
        // both copies, which the reader treats the same as a missing key.
        player.getPersistentData().putBoolean(TAG_DRAW_UNLOCKED, true);
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_DRAW_UNLOCKED, true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    // ---- Lightning mechanism ----

    public static boolean isLightningUnlocked(ServerPlayer player) {
        // Same two-level read as isUnlocked. onLivingDamage evaluates it last, only after the
        // height, drawn and lightning-type checks have passed.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_LIGHTNING_UNLOCKED, false)) return true;
        if (data.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_LIGHTNING_UNLOCKED, false)) {
            data.putBoolean(TAG_LIGHTNING_UNLOCKED, true);
            return true;
        }
        return false;
    }

    private static void markLightningUnlocked(ServerPlayer player) {
        // Sets only the unlock flag. Whether strikes are active is held separately, in the enabled
        // key written by setLightningEnabled.
        player.getPersistentData().putBoolean(TAG_LIGHTNING_UNLOCKED, true);
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_LIGHTNING_UNLOCKED, true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    private static boolean isLightningEnabled(ServerPlayer player) {
        // Reads only the session set. The persisted key matters only at login, when onLoggedIn
        // loads it into LIGHTNING_ON.
        return LIGHTNING_ON.contains(player.getUUID());
    }

    private static void setLightningEnabled(ServerPlayer player, boolean on) {
        // Updates the live set, then both persisted copies of the toggle, then the client. Because
        // of this order, the payload from broadcastLightning already carries the new value.
        if (on) LIGHTNING_ON.add(player.getUUID()); else LIGHTNING_ON.remove(player.getUUID());
        var data = player.getPersistentData();
        data.putBoolean(TAG_LIGHTNING_ENABLED, on);
        var persisted = data.getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_LIGHTNING_ENABLED, on);
        data.put(PERSISTED, persisted);
        broadcastLightning(player);
    }

    /** Toggles lightning soul-strikes — only once awakened. */
    public static void handleLightningToggle(ServerPlayer player) {
        // A locked player gets a message and nothing changes. Otherwise the live state is flipped,
        // so two calls in a row leave it where it started.
        if (!isLightningUnlocked(player)) {
            player.sendSystemMessage(Component.translatable("message.belrafen.lightning_locked")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        boolean on = !isLightningEnabled(player);
        setLightningEnabled(player, on);
        player.sendSystemMessage(Component.translatable(on
                ? "message.belrafen.lightning_on" : "message.belrafen.lightning_off")
                .withStyle(on ? ChatFormatting.GOLD : ChatFormatting.GRAY));
    }

    private static void broadcastLightning(ServerPlayer player) {
        // Carries both the unlocked and enabled flags, read at send time, to this player only.
        PacketDistributor.sendToPlayer(player,
                new com.belrafen.flight.network.LightningStatePayload(
                        isLightningUnlocked(player), isLightningEnabled(player)));
    }

    // ---- Fire mechanism ----

    public static boolean isFireUnlocked(ServerPlayer player) {
        // Same two-level read as isUnlocked; onLavaDeath uses it so the lava save happens only
        // once per unlock.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_FIRE_UNLOCKED, false)) return true;
        if (data.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_FIRE_UNLOCKED, false)) {
            data.putBoolean(TAG_FIRE_UNLOCKED, true);
            return true;
        }
        return false;
    }

    private static void markFireUnlocked(ServerPlayer player) {
        // Sets only the unlock flag; whether fire strikes are active lives in TAG_FIRE_ENABLED.
        player.getPersistentData().putBoolean(TAG_FIRE_UNLOCKED, true);
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_FIRE_UNLOCKED, true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    private static boolean isFireEnabled(ServerPlayer player) {
        return FIRE_ON.contains(player.getUUID());
    }

    private static void setFireEnabled(ServerPlayer player, boolean on) {
        // Same order as setLightningEnabled: the live set, both persisted copies, then the client
        // payload.
        if (on) FIRE_ON.add(player.getUUID()); else FIRE_ON.remove(player.getUUID());
        var data = player.getPersistentData();
        data.putBoolean(TAG_FIRE_ENABLED, on);
        var persisted = data.getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_FIRE_ENABLED, on);
        data.put(PERSISTED, persisted);
        broadcastFire(player);
    }

    /** Toggles fire soul-strikes — only once awakened. */
    public static void handleFireToggle(ServerPlayer player) {
        // Uses the same flow as the lightning toggle. Its only effect is in the drawn-strike loop,
        // where FIRE_ON gives each landed strike a 50% chance to ignite the target.
        if (!isFireUnlocked(player)) {
            player.sendSystemMessage(Component.translatable("message.belrafen.fire_locked")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        boolean on = !isFireEnabled(player);
        setFireEnabled(player, on);
        player.sendSystemMessage(Component.translatable(on
                ? "message.belrafen.fire_on" : "message.belrafen.fire_off")
                .withStyle(on ? ChatFormatting.GOLD : ChatFormatting.GRAY));
    }

    private static void broadcastFire(ServerPlayer player) {
        // Sends Fire's unlocked and enabled flags to this player alone.
        PacketDistributor.sendToPlayer(player,
                new com.belrafen.flight.network.FireStatePayload(
                        isFireUnlocked(player), isFireEnabled(player)));
    }

    // ---- Huiying mechanism (ender) ----

    public static boolean isHuiyingUnlocked(ServerPlayer player) {
        // Same two-level read as isUnlocked; onProjectileImpact checks it so the End Crystal
        // awakening runs once.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_HUIYING_UNLOCKED, false)) return true;
        if (data.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_HUIYING_UNLOCKED, false)) {
            data.putBoolean(TAG_HUIYING_UNLOCKED, true);
            return true;
        }
        return false;
    }

    private static void markHuiyingUnlocked(ServerPlayer player) {
        player.getPersistentData().putBoolean(TAG_HUIYING_UNLOCKED, true);
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_HUIYING_UNLOCKED, true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    private static boolean isHuiyingEnabled(ServerPlayer player) {
        return HUIYING_ON.contains(player.getUUID());
    }

    private static void setHuiyingEnabled(ServerPlayer player, boolean on) {
        // Changing the slot count while drawn makes acquireSlots rebuild the slot array on the
        // next tick. Swings in progress are discarded and the turn restarts at slot 0.
        if (on) HUIYING_ON.add(player.getUUID()); else HUIYING_ON.remove(player.getUUID());
        var data = player.getPersistentData();
        data.putBoolean(TAG_HUIYING_ENABLED, on);
        var persisted = data.getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_HUIYING_ENABLED, on);
        data.put(PERSISTED, persisted);
        broadcastHuiying(player);
    }

    /** Toggles Huiying (three strike slots instead of one). */
    public static void handleHuiyingToggle(ServerPlayer player) {
        // Only HUIYING_ON is flipped, and nothing here checks whether the player is drawn, so the
        // choice is kept for the next draw.
        if (!isHuiyingUnlocked(player)) {
            player.sendSystemMessage(Component.translatable("message.belrafen.huiying_locked")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        boolean on = !isHuiyingEnabled(player);
        setHuiyingEnabled(player, on);
        player.sendSystemMessage(Component.translatable(on
                ? "message.belrafen.huiying_on" : "message.belrafen.huiying_off")
                .withStyle(on ? ChatFormatting.GOLD : ChatFormatting.GRAY));
    }

    private static void broadcastHuiying(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new com.belrafen.flight.network.HuiyingStatePayload(
                        isHuiyingUnlocked(player), isHuiyingEnabled(player)));
    }

    // ---- Youyu awakening (Sonic Boom) ----

    public static boolean isYouyuUnlocked(ServerPlayer player) {
        // Same two-level read as isUnlocked. The flight tick calls it on every tick while flying
        // to decide whether to refresh Resistance.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_YOUYU_UNLOCKED, false)) return true;
        if (data.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_YOUYU_UNLOCKED, false)) {
            data.putBoolean(TAG_YOUYU_UNLOCKED, true);
            return true;
        }
        return false;
    }

    private static void markYouyuUnlocked(ServerPlayer player) {
        // Youyu has no enabled toggle, so only the unlock flag is written; reset flight sculk sets
        // it back to false.
        player.getPersistentData().putBoolean(TAG_YOUYU_UNLOCKED, true);
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_YOUYU_UNLOCKED, true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    // ---- Cangyong awakening (drowning, Heart of the Sea) ----

    public static boolean isCangyongUnlocked(ServerPlayer player) {
        // Same two-level read as isUnlocked. The flight tick calls it each tick and grants Water
        // Breathing only while the player is in water.
        CompoundTag data = player.getPersistentData();
        if (data.getBooleanOr(TAG_CANGYONG_UNLOCKED, false)) return true;
        if (data.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_CANGYONG_UNLOCKED, false)) {
            data.putBoolean(TAG_CANGYONG_UNLOCKED, true);
            return true;
        }
        return false;
    }

    private static void markCangyongUnlocked(ServerPlayer player) {
        player.getPersistentData().putBoolean(TAG_CANGYONG_UNLOCKED, true);
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_CANGYONG_UNLOCKED, true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    private static void broadcastCangyong(ServerPlayer player) {
        // Cangyong has no on/off toggle, so only the unlocked flag is sent.
        PacketDistributor.sendToPlayer(player,
                new com.belrafen.flight.network.CangyongStatePayload(isCangyongUnlocked(player)));
    }

    private static boolean holdingHeartOfTheSea(ServerPlayer player) {
        // Either hand counts, and the check is made at the moment of the drowning death.
        return player.getMainHandItem().is(Items.HEART_OF_THE_SEA)
                || player.getOffhandItem().is(Items.HEART_OF_THE_SEA);
    }

    private static void broadcastYouyu(ServerPlayer player) {
        // Like Cangyong, only the unlocked flag is sent, to this player alone.
        PacketDistributor.sendToPlayer(player,
                new com.belrafen.flight.network.YouyuStatePayload(isYouyuUnlocked(player)));
    }

    /** Records a sword kill of a monster; 3 kills within 5s without taking damage unlocks Draw. */
    private static void progressKillStreak(ServerPlayer player) {
        if (isDrawUnlocked(player)) return; // already earned — no spam
        long now = player.level().getGameTime();
        // One deque of kill ticks per player, oldest first. It is created on the first qualifying
        // kill and stays in the map after Draw unlocks; the early return above stops further use.
        ArrayDeque<Long> dq = KILL_STREAKS.computeIfAbsent(player.getUUID(), k -> new ArrayDeque<>());
        // A real hit happened since the streak began -> that kill wasn't consecutive; restart.
        Long lastHurt = LAST_HURT_ANY.get(player.getUUID());
        // Example: kills at ticks 200 and 250 followed by damage at 260 give 260 > 200, so the
        // deque is emptied and a kill at 280 starts a new streak. Damage in the same tick as the
        // oldest kill does not clear it, because the test is strict.
        if (!dq.isEmpty() && lastHurt != null && lastHurt > dq.peekFirst()) dq.clear();
        while (!dq.isEmpty() && now - dq.peekFirst() > 100L) dq.pollFirst();
        dq.addLast(now);
        // Example: kills at 200, 250 and 290 leave three entries and unlock Draw. Kills at 200 and
        // 310 leave only one, because 310 - 200 = 110 is over 100 and the first kill is dropped.
        // Two entries trigger the halfway message instead.
        if (dq.size() >= 3) {
            if (!isDrawUnlocked(player)) {
                markDrawUnlocked(player);
                DrawAwakenCinematic.start(player);
                player.sendSystemMessage(Component.translatable("message.belrafen.draw_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
        } else if (dq.size() == 2) {
            // Halfway through the streak — nudge the player toward the next required kill.
            player.sendSystemMessage(Component.translatable("message.belrafen.streak_2")
                    .withStyle(ChatFormatting.YELLOW));
        }
    }

    private static void markFlightUnlocked(ServerPlayer player) {
        // Writes the current key at both levels and the legacy key in the mirror only. The reset
        // all and reset flight commands clear every one of these copies.
        player.getPersistentData().putBoolean(TAG_FLIGHT_UNLOCKED, true);
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.putBoolean(TAG_FLIGHT_UNLOCKED, true);
        // Also write the legacy key.
        persisted.putBoolean("swordflight_unlocked", true);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    // ---- Sword identification (custom_data) ----------------------------------

    /**
     * True for a sword this player has attuned (its custom-data "swordheart" flag and owner); a
     * sword attuned before owners were stored counts for any player.
     */
    private static boolean hasSwordHeart(ServerPlayer player, ItemStack stack) {
        // Reads a copy of the stack's custom data, so checking never changes the item; a stack
        // with no custom data reads as an empty tag and fails. Example: heart true with owner ""
        // matches every player; heart true with another player's UUID string matches nobody else;
        // no heart fails whatever the owner.
        var data = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = data == null ? new CompoundTag() : data.copyTag();
        String owner = tag.getStringOr(TAG_SWORD_OWNER, "");
        return tag.getBooleanOr(TAG_SWORD_HEART, false)
                && (owner.isEmpty() || owner.equals(player.getUUID().toString()));
    }

    private static ItemStack findAttuned(ServerPlayer player) {
        // Scans every inventory slot in index order and returns the first match as the live stack,
        // so callers such as updateFormMark change the item in place. Returns EMPTY when there is
        // no match, which callers test with isEmpty.
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ItemTags.SWORDS) && hasSwordHeart(player, s)) return s;
        }
        return ItemStack.EMPTY;
    }

    /** The nearest attuned-sword item drop in the player's level. */
    private static net.minecraft.world.entity.item.ItemEntity findAttunedDrop(ServerPlayer player) {
        // Walks every entity in the player's level, so the cost grows with the entity count. The
        // server tick calls it each tick for any player whose sword is not in the inventory.
        // Squared distance keeps the ordering without a square root, and on a tie the first entity
        // found wins. Returns null when no drop carries this player's heart.
        net.minecraft.world.entity.item.ItemEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (net.minecraft.world.entity.Entity e : player.level().getAllEntities()) {
            if (!(e instanceof net.minecraft.world.entity.item.ItemEntity item)) continue;
            if (!hasSwordHeart(player, item.getItem())) continue;
            double d = e.distanceToSqr(player);
            if (d < bestD) { bestD = d; best = item; }
        }
        return best;
    }

    /**
     * The attuned sword stack wherever it's stored/held (nearby containers, drops, or other players);
     * while a recall is in flight, the sword already back in the inventory.
     */
    public static ItemStack getAttunedDropStack(ServerPlayer player) {
        // Search order here: the inventory during a recall, then containers within three chunks,
        // then ground drops, then other players. recall uses a different order (drops, players,
        // containers). Returns EMPTY when nothing is found.
        if (isRecallInFlight(player)) return findAttuned(player);
        // Nearest containers first (chests/barrels store it directly).
        ItemStack inContainer = findInNearbyContainers(player, false);
        if (!inContainer.isEmpty()) return inContainer;
        net.minecraft.world.entity.item.ItemEntity drop = findAttunedDrop(player);
        if (drop != null) return drop.getItem();
        // Another player may be holding the sword.
        var held = findHeldByOthers(player);
        // The holder's slot is read again, so the caller gets the live stack in that inventory.
        return held != null ? held.holder().getInventory().getItem(held.slot())
                : ItemStack.EMPTY;
    }

    /** Another player holding the attuned sword, and the slot it's in. */
    private record HeldBy(ServerPlayer holder, int slot) {}
    private static HeldBy findHeldByOthers(ServerPlayer owner) {
        // Checks only players in the owner's own level, skipping the owner, and returns the first
        // match in player-list and slot order, or null. Ownership is tested against the owner
        // passed in, so swords attuned by someone else are ignored.
        for (var entity : owner.level().players()) {
            if (!(entity instanceof ServerPlayer other) || other == owner) continue;
            var inv = other.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                if (inv.getItem(i).is(ItemTags.SWORDS) && hasSwordHeart(owner, inv.getItem(i))) {
                    return new HeldBy(other, i);
                }
            }
        }
        return null;
    }

    /** True when the attuned sword isn't in the player's inventory but lies dropped or in a nearby container. */
    public static boolean isAttunedOutside(ServerPlayer player) {
        // Returns false straight away when the inventory holds the sword. Otherwise it is true for
        // a ground drop or a container within three chunks. A sword held by another player does
        // not count here, although recall can still fetch it.
        if (!findAttuned(player).isEmpty()) return false;
        return findAttunedDrop(player) != null
                || !findInNearbyContainers(player, false).isEmpty();
    }

    /** True while a recall is waiting for its arrival tick. */
    public static boolean isRecallInFlight(ServerPlayer player) {
        // An entry exists from doRecall until the server tick reaches its arrival tick, or until
        // logout removes it.
        return PENDING_RECALLS.containsKey(player.getUUID());
    }

    public static void attune(ServerPlayer player, int slot) {
        // A locked player, an out-of-range slot or a non-sword item are all ignored without any
        // message.
        if (!isUnlocked(player)) return;
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        if (slot < 0 || slot >= inv.getContainerSize()) return;
        ItemStack target = inv.getItem(slot);
        if (!target.is(ItemTags.SWORDS)) return;
        // Old hearts are stripped before the new one is written. Afterwards this is the only sword
        // in the player's inventory carrying the heart, so findAttuned returns it. A stack that
        // was already attuned is stripped and then marked again, ending in the same state.
        clearAllSwordHearts(player);
        // Mark the chosen sword.
        net.minecraft.world.item.component.CustomData cd = target.get(DataComponents.CUSTOM_DATA);
        // The existing custom data is copied and extended, so other keys on the sword survive. The
        // owner is stored as the UUID's string form, which is what hasSwordHeart compares against.
        CompoundTag tag = cd == null ? new CompoundTag() : cd.copyTag();
        tag.putBoolean(TAG_SWORD_HEART, true);
        tag.putString(TAG_SWORD_OWNER, player.getUUID().toString());
        target.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        // Stamp the attuned home form (5) on the new sword.
        target.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                java.util.List.of(5f), java.util.List.of(), java.util.List.of(), java.util.List.of()));
        player.sendSystemMessage(Component.translatable("message.belrafen.attuned", target.getHoverName())
                .withStyle(ChatFormatting.GOLD));
    }

    private static void stripSwordHeart(ItemStack s) {
        // Removes only the two heart keys and keeps the rest of the custom data. The model data is
        // removed as well, so the stripped sword loses its form mark.
        net.minecraft.world.item.component.CustomData cd = s.get(DataComponents.CUSTOM_DATA);
        CompoundTag tag = cd == null ? new CompoundTag() : cd.copyTag();
        tag.remove(TAG_SWORD_HEART);
        tag.remove(TAG_SWORD_OWNER);
        s.set(DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(tag));
        // Drop the form mark too.
        s.remove(DataComponents.CUSTOM_MODEL_DATA);
    }

    /** Remove the heart/tag from every sword the player owns or has lost in the world. */
    private static void clearAllSwordHearts(ServerPlayer player) {
        // Own inventory.
        net.minecraft.world.entity.player.Inventory inv = player.getInventory();
        // Every heart sword in the inventory is stripped, not just the first one.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ItemTags.SWORDS) && hasSwordHeart(player, s)) stripSwordHeart(s);
        }
        // Nearest drop on the ground.
        net.minecraft.world.entity.item.ItemEntity drop = findAttunedDrop(player);
        // Only the nearest matching drop is stripped here; any other drop keeps its flag.
        if (drop != null) stripSwordHeart(drop.getItem());

        // Other players' inventories.
        for (var entity : player.level().players()) {
            // Every other player in the same level is searched in full; players in other
            // dimensions are not reached.
            if (!(entity instanceof ServerPlayer other) || other == player) continue;
            var oinv = other.getInventory();
            for (int i = 0; i < oinv.getContainerSize(); i++) {
                ItemStack s = oinv.getItem(i);
                if (s.is(ItemTags.SWORDS) && hasSwordHeart(player, s)) stripSwordHeart(s);
            }
        }

        // Nearby containers (within chunk radius 3).
        ServerLevel sl = player.level();
        net.minecraft.world.level.ChunkPos cpos = player.chunkPosition();
        // Scans the 7-by-7 chunk square centred on the player's chunk, skipping unloaded chunks.
        // setChanged marks each edited container so the change is saved with its chunk.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (!sl.hasChunk(cpos.x() + dx, cpos.z() + dz)) continue;
                for (var be : sl.getChunk(cpos.x() + dx, cpos.z() + dz).getBlockEntities().values()) {
                    if (!(be instanceof net.minecraft.world.Container c)) continue;
                    for (int i = 0; i < c.getContainerSize(); i++) {
                        ItemStack s = c.getItem(i);
                        if (s.is(ItemTags.SWORDS) && hasSwordHeart(player, s)) {
                            stripSwordHeart(s);
                            c.setChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the attuned sword's model form: bitmask — 1 = flying, 2 = drawn; 5 when neither
     * (attuned home form).
     */
    private static void updateFormMark(ServerPlayer player, ItemStack sword) {
        // Examples: flying only gives 1, drawn only 2, both 3, and neither 5; the server tick uses
        // 4 for loose drops. The value is written as the only float of the model data and replaces
        // any model data the sword had.
        int form = (FLYING.contains(player.getUUID()) ? 1 : 0)
                | (DRAWN.contains(player.getUUID()) ? 2 : 0);
        if (form == 0) form = 5; // attuned home form
        sword.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                java.util.List.of((float) form), java.util.List.of(),
                java.util.List.of(), java.util.List.of()));
    }

    public static boolean isFlightActive(ServerPlayer player) {
        // Reads only the server-side set; clients learn the state through the flying payload.
        return FLYING.contains(player.getUUID());
    }

    // ---- Yuekong awakening (Void) ----

    /** Yuekong awakening: falling out of the world while flying — rescued and unlocked. */
    @SubscribeEvent
    public static void onVoidDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Requires active flight and Yuekong still locked. The death is cancelled, the rescue and
        // unlock are handed to Yuekong, and the resulting state is sent to this player.
        if (!FLYING.contains(player.getUUID()) || Yuekong.isUnlocked(player)) return;
        if (!event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) return;
        event.setCanceled(true);
        Yuekong.rescue(player);
        Yuekong.trigger(player);
        broadcastYuekong(player);
    }

    /** Forwards the dash request to Yuekong. */
    public static void handleYuekongDash(ServerPlayer player) {
        // Performs no unlock or flight check of its own before calling Yuekong.
        Yuekong.dash(player);
    }

    private static void broadcastYuekong(ServerPlayer player) {
        // Only the unlocked flag is sent; its value comes from Yuekong at send time.
        PacketDistributor.sendToPlayer(player,
                new com.belrafen.flight.network.YuekongStatePayload(Yuekong.isUnlocked(player)));
    }

    // ---- Toggle / recall handling ----

    /** Toggles sword flight, recalling the attuned sword if it isn't in the inventory. */
    public static void handleToggle(ServerPlayer player) {
        // Turning flight off needs no checks, so a player whose flags were reset can still leave
        // flight.
        if (FLYING.contains(player.getUUID())) {
            deactivate(player);
            player.sendSystemMessage(Component.translatable("message.belrafen.off")
                    .withStyle(ChatFormatting.AQUA));
            return;
        }
        // Turning on requires the realm unlock first, then the flight unlock, before the sword is
        // even looked for.
        if (!isUnlocked(player)) {
            player.sendSystemMessage(Component.translatable("message.belrafen.locked")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        if (!isFlightUnlocked(player)) {
            // Also use the peak Y of the fall in case fallDistance was reset mid-fall.
            double peak = FALL_PEAK_Y.getOrDefault(player.getUUID(), Double.NEGATIVE_INFINITY);
            // Example: a peak of 180 with the player now at 75 gives a drop of 105, which is
            // enough even if fallDistance reads 0. With no peak recorded (on the ground, in water
            // or climbing), only fallDistance counts.
            double drop = peak == Double.NEGATIVE_INFINITY ? 0.0 : peak - player.getY();
            float fallShown = (float) Math.max(player.fallDistance, drop);
            // Below 100 the message shows the rounded distance so far; for example, 63.6 shows as
            // 64.
            if (fallShown < 100f) {
                player.sendSystemMessage(Component.translatable("message.belrafen.flight_locked",
                        String.format("%.0f", fallShown)).withStyle(ChatFormatting.RED));
                return;
            }
            // The fall check only has to pass once. After marking, later toggles skip this block,
            // and this same call goes on to start flight.
            FALL_PEAK_Y.remove(player.getUUID());
            markFlightUnlocked(player);
            AwakenCinematic.start(player);
            player.sendSystemMessage(Component.translatable("message.belrafen.awakened")
                    .withStyle(ChatFormatting.GOLD));
            com.belrafen.flight.adv.BelraFenAdvancements.AWAKEN.trigger(player);
        }
        ItemStack attuned = findAttuned(player);
        // With no sword in the inventory, a successful recall is asked to fly on arrival, so
        // flight starts from the server tick once the recall lands.
        if (attuned.isEmpty()) {
            // A found sword that recall refused has had its reason said already.
            if (recall(player, true) || !getAttunedDropStack(player).isEmpty()) return;
            player.sendSystemMessage(Component.translatable("message.belrafen.no_attuned")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // FLYING is set before updateFormMark so that the written form includes the flying bit (1,
        // or 3 when drawn).
        FLYING.add(player.getUUID());
        updateFormMark(player, attuned);
        startFlight(player, attuned);
        broadcast(player, true);
        player.sendSystemMessage(Component.translatable("message.belrafen.on").withStyle(ChatFormatting.GOLD));
    }

    /**
     * Right-click draw: right-clicking with the attuned sword in the main hand toggles the drawn
     * state; with a shield in the off hand, the off-hand click toggles it instead.
     */
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem event) {
        // Reacts only when a sword is in the main hand, whichever hand fired the event. For the
        // off-hand event, getItemStack is the off-hand stack.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;
        ItemStack main = player.getMainHandItem();
        if (!main.is(ItemTags.SWORDS)) return;
        // Only the attuned sword can be drawn; other swords just report what's still locked.
        if (!hasSwordHeart(player, main)) {
            // A sword that is not attuned reports the first missing unlock. When both unlocks are
            // held, it does nothing and leaves the click to normal item use.
            if (!isUnlocked(player)) {
                player.sendSystemMessage(Component.translatable("message.belrafen.locked")
                        .withStyle(ChatFormatting.RED));
            } else if (!isDrawUnlocked(player)) {
                player.sendSystemMessage(Component.translatable("message.belrafen.draw_locked")
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        // Main-hand and off-hand clicks arrive as separate events. With sword and shield, the
        // main-hand event returns, and the off-hand event toggles and is cancelled. With sword and
        // anything else, the main-hand event toggles and the off-hand event returns.
        if (event.getHand() == InteractionHand.MAIN_HAND) {
            // With a shield in the off hand, the off-hand click does the toggle instead.
            if (player.getOffhandItem().getItem() instanceof net.minecraft.world.item.ShieldItem)
                return;
        } else {
            if (event.getItemStack().getItem() instanceof net.minecraft.world.item.ShieldItem) {
                handleDrawToggle(player);
                event.setCanceled(true);
            }
            return;
        }
        handleDrawToggle(player);
    }

    /**
     * Builds /belrafen with three branches. unlock realm, flight, or draw, where flight takes
     * sculk, tide or void and draw takes lightning, fire or ender. reset all, flight, or draw,
     * with the same children. fx realm, draw, or flight, also with the same children. Every
     * command acts on the player who runs it and returns 1, and a source with no player cannot use
     * the root.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var root = LiteralArgumentBuilder.<CommandSourceStack>literal("belrafen")
                .requires(src -> src.getPlayer() != null);
        // "flight" is the awakened Flight branch (not the flight toggle).
        // Unlocking and resetting awakenings are game-master commands; fx replays for anyone.
        var unlockNode = lit("unlock").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        // unlock and reset need gamemaster permission; fx has no requirement beyond the root's
        // player check.
        var resetNode = lit("reset").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));
        var fxNode = lit("fx");
        var fxDrawNode = lit("draw");
        // fx draw replays the draw cinematic without changing any flag; its children replay the
        // element awakenings.
        fxDrawNode.executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                DrawAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_draw").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        });
        var fxFlightNode = lit("flight");
        fxFlightNode.executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                AwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.swordfx.replayed").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        });
        // Realm awakening replay.
        fxNode.then(lit("realm").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                RealmAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_realm").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        // Lightning awakening replay.
        fxDrawNode.then(lit("lightning").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                LightningAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_played").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        // Fire awakening replay.
        fxDrawNode.then(lit("fire").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                FireAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_played").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        // Huiying awakening replay.
        fxDrawNode.then(lit("ender").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                HuiyingAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_played").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        // Youyu awakening replay.
        fxFlightNode.then(lit("sculk").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                YouyuAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_played").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        // Cangyong awakening replay.
        fxFlightNode.then(lit("tide").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                CangyongAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_played").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        // Yuekong awakening replay.
        fxFlightNode.then(lit("void").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                YuekongAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.fx_played").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        // Added once their children are in: then() copies a node as it is at that moment.
        fxNode.then(fxDrawNode);
        fxNode.then(fxFlightNode);
        // unlock realm does what a timely kill does (mark, cinematic and message) without checking
        // the kill window.
        unlockNode.then(lit("realm").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                markUnlocked(p);
                RealmAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.unlocked").withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        var unlockFlightNode = lit("flight");
        // unlock flight skips the 100-block fall and fires the AWAKEN advancement trigger, just as
        // the fall path in handleToggle does.
        unlockFlightNode.executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                markFlightUnlocked(p);
                AwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.awakened")
                        .withStyle(ChatFormatting.GOLD));
                com.belrafen.flight.adv.BelraFenAdvancements.AWAKEN.trigger(p);
            }
            return 1;
        });
        // /belrafen unlock flight sculk|tide|void.
        unlockFlightNode.then(lit("sculk").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                // These children grant their awakening without first requiring flight itself to be
                // unlocked.
                markYouyuUnlocked(p);
                broadcastYouyu(p);
                YouyuAwakenCinematic.start(p);
                totemFx(p, 3);
                p.sendSystemMessage(Component.translatable("message.belrafen.youyu_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        unlockFlightNode.then(lit("tide").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                markCangyongUnlocked(p);
                broadcastCangyong(p);
                CangyongAwakenCinematic.start(p);
                totemFx(p, 4);
                p.sendSystemMessage(Component.translatable("message.belrafen.cangyong_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        unlockFlightNode.then(lit("void").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                // Void marking and state live in Yuekong; this only calls its mark and sends the
                // result.
                Yuekong.mark(p);
                broadcastYuekong(p);
                YuekongAwakenCinematic.start(p);
                totemFx(p, 5);
                p.sendSystemMessage(Component.translatable("message.belrafen.yuekong_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        unlockNode.then(unlockFlightNode);
        // /belrafen unlock draw lightning|fire|ender.
        var unlockDrawNode = lit("draw");
        unlockDrawNode.executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                markDrawUnlocked(p);
                DrawAwakenCinematic.start(p);
                p.sendSystemMessage(Component.translatable("message.belrafen.draw_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        });
        unlockDrawNode.then(lit("lightning").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                // Like the natural awakenings, each draw element is switched on as it unlocks;
                // setLightningEnabled also sends the state.
                markLightningUnlocked(p);
                LightningAwakenCinematic.start(p);
                setLightningEnabled(p, true);
                totemFx(p, 0);
                p.sendSystemMessage(Component.translatable("message.belrafen.lightning_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        unlockDrawNode.then(lit("fire").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                markFireUnlocked(p);
                FireAwakenCinematic.start(p);
                setFireEnabled(p, true);
                totemFx(p, 1);
                p.sendSystemMessage(Component.translatable("message.belrafen.fire_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        unlockDrawNode.then(lit("ender").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                markHuiyingUnlocked(p);
                HuiyingAwakenCinematic.start(p);
                setHuiyingEnabled(p, true);
                totemFx(p, 2);
                p.sendSystemMessage(Component.translatable("message.belrafen.huiying_unlocked")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        unlockNode.then(unlockDrawNode);
        resetNode.then(lit("all").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                CompoundTag data = p.getPersistentData();
                // reset all clears only the realm and flight flags, legacy key included, at both
                // levels. The draw unlock and every element flag stay as they were.
                data.putBoolean(TAG_UNLOCKED, false);
                data.putBoolean(TAG_FLIGHT_UNLOCKED, false);
                data.putBoolean("swordflight_unlocked", false);
                CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
                persisted.putBoolean(TAG_UNLOCKED, false);
                persisted.putBoolean(TAG_FLIGHT_UNLOCKED, false);
                persisted.putBoolean("swordflight_unlocked", false);
                data.put(PERSISTED, persisted);
                // Session state is cleared too: flight ends through deactivate, drawn is dropped
                // and sends a payload only if it was set, and the sword's form is rewritten to
                // match.
                if (FLYING.contains(p.getUUID())) deactivate(p);
                if (DRAWN.remove(p.getUUID()))
                    broadcastDraw(p, false);
                // Refresh the attuned sword's form mark.
                ItemStack attuned = findAttuned(p);
                if (!attuned.isEmpty()) updateFormMark(p, attuned);
                p.sendSystemMessage(Component.translatable("message.swordreset.done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        var resetFlightNode = lit("flight");
        resetFlightNode.executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                // Same as reset all without the realm flag. It also ends flight and sheathes the
                // sword, so the form falls back to 5.
                CompoundTag data = p.getPersistentData();
                data.putBoolean(TAG_FLIGHT_UNLOCKED, false);
                data.putBoolean("swordflight_unlocked", false);
                CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
                persisted.putBoolean(TAG_FLIGHT_UNLOCKED, false);
                persisted.putBoolean("swordflight_unlocked", false);
                data.put(PERSISTED, persisted);
                if (FLYING.contains(p.getUUID())) deactivate(p);
                if (DRAWN.remove(p.getUUID()))
                    broadcastDraw(p, false);
                ItemStack attuned = findAttuned(p);
                if (!attuned.isEmpty()) updateFormMark(p, attuned);
                p.sendSystemMessage(Component.translatable("message.swordreset.flight_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        });
        // Reset a single flight awakening.
        resetFlightNode.then(lit("sculk").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                // Resets only the Youyu flag at both levels; flight itself stays unlocked.
                var ydata = p.getPersistentData();
                ydata.putBoolean(TAG_YOUYU_UNLOCKED, false);
                var ypersisted = ydata.getCompoundOrEmpty(PERSISTED);
                ypersisted.putBoolean(TAG_YOUYU_UNLOCKED, false);
                ydata.put(PERSISTED, ypersisted);
                broadcastYouyu(p);
                p.sendSystemMessage(Component.translatable("message.swordreset.youyu_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        resetFlightNode.then(lit("tide").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                var cdata = p.getPersistentData();
                cdata.putBoolean(TAG_CANGYONG_UNLOCKED, false);
                var cpersisted = cdata.getCompoundOrEmpty(PERSISTED);
                cpersisted.putBoolean(TAG_CANGYONG_UNLOCKED, false);
                cdata.put(PERSISTED, cpersisted);
                broadcastCangyong(p);
                p.sendSystemMessage(Component.translatable("message.swordreset.cangyong_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        resetFlightNode.then(lit("void").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                // Clearing the void awakening is left to Yuekong.reset, followed by a fresh state
                // payload.
                Yuekong.reset(p);
                broadcastYuekong(p);
                p.sendSystemMessage(Component.translatable("message.swordreset.yuekong_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        resetNode.then(resetFlightNode);
        var resetDrawNode = lit("draw");
        resetDrawNode.executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                // Drawn is cleared before updateFormMark, so the re-stamped form loses its drawn
                // bit: 2 becomes 5 and 3 becomes 1.
                if (DRAWN.remove(p.getUUID()))
                    broadcastDraw(p, false);
                CompoundTag data = p.getPersistentData();
                data.putBoolean(TAG_DRAW_UNLOCKED, false);
                CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
                persisted.putBoolean(TAG_DRAW_UNLOCKED, false);
                data.put(PERSISTED, persisted);
                // Drop the drawn mark from the attuned sword.
                ItemStack attuned = findAttuned(p);
                if (!attuned.isEmpty()) updateFormMark(p, attuned);
                p.sendSystemMessage(Component.translatable("message.swordreset.draw_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        });
        // Reset a single draw element.
        resetDrawNode.then(lit("lightning").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                CompoundTag data = p.getPersistentData();
                // Both the unlock and enabled keys are set to false and the live set is cleared.
                // Neither the strike loop nor the login restore, which skips locked players, will
                // switch lightning back on.
                data.putBoolean(TAG_LIGHTNING_UNLOCKED, false);
                data.putBoolean(TAG_LIGHTNING_ENABLED, false);
                CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
                persisted.putBoolean(TAG_LIGHTNING_UNLOCKED, false);
                persisted.putBoolean(TAG_LIGHTNING_ENABLED, false);
                data.put(PERSISTED, persisted);
                LIGHTNING_ON.remove(p.getUUID());
                broadcastLightning(p);
                p.sendSystemMessage(Component.translatable("message.swordreset.lightning_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        resetDrawNode.then(lit("fire").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                CompoundTag data = p.getPersistentData();
                data.putBoolean(TAG_FIRE_UNLOCKED, false);
                data.putBoolean(TAG_FIRE_ENABLED, false);
                CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
                persisted.putBoolean(TAG_FIRE_UNLOCKED, false);
                persisted.putBoolean(TAG_FIRE_ENABLED, false);
                data.put(PERSISTED, persisted);
                FIRE_ON.remove(p.getUUID());
                broadcastFire(p);
                p.sendSystemMessage(Component.translatable("message.swordreset.fire_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        resetDrawNode.then(lit("ender").executes(ctx -> {
            var sender = ctx.getSource().getPlayer();
            if (sender instanceof ServerPlayer p) {
                CompoundTag data = p.getPersistentData();
                data.putBoolean(TAG_HUIYING_UNLOCKED, false);
                data.putBoolean(TAG_HUIYING_ENABLED, false);
                CompoundTag persisted = data.getCompoundOrEmpty(PERSISTED);
                persisted.putBoolean(TAG_HUIYING_UNLOCKED, false);
                persisted.putBoolean(TAG_HUIYING_ENABLED, false);
                data.put(PERSISTED, persisted);
                HUIYING_ON.remove(p.getUUID());
                broadcastHuiying(p);
                p.sendSystemMessage(Component.translatable("message.swordreset.huiying_done")
                        .withStyle(ChatFormatting.GOLD));
            }
            return 1;
        }));
        resetNode.then(resetDrawNode);
        // The parents are attached last for the same reason as the fx children: then() takes each
        // node as built at that moment. Registration comes after all of this.
        root.then(unlockNode);
        root.then(resetNode);
        root.then(fxNode);
        event.getDispatcher().register(root);
    }

    /** Searches containers in loaded chunks within 3 chunks of the player for the attuned sword. */
    private static ItemStack findInNearbyContainers(ServerPlayer player, boolean remove) {
        // Scans a 7-by-7 square of chunks centred on the player's chunk, skipping unloaded ones,
        // and returns the first match in scan order, which need not be the nearest. Only block
        // entities that implement Container are searched. With remove true the slot is emptied and
        // the returned stack is the one taken out; otherwise the live stack stays in place.
        ServerLevel level = player.level();
        net.minecraft.world.level.ChunkPos cpos = player.chunkPosition();
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                if (!level.hasChunk(cpos.x() + dx, cpos.z() + dz)) continue;
                net.minecraft.world.level.chunk.LevelChunk chunk =
                        level.getChunk(cpos.x() + dx, cpos.z() + dz);
                for (net.minecraft.world.level.block.entity.BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof net.minecraft.world.Container c)) continue;
                    for (int i = 0; i < c.getContainerSize(); i++) {
                        ItemStack s = c.getItem(i);
                        if (s.is(ItemTags.SWORDS) && hasSwordHeart(player, s)) {
                            if (remove) c.setItem(i, ItemStack.EMPTY);
                            return s; // found (removed if requested)
                        }
                    }
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Shorthand that fixes the builder's source type so the nodes can be chained under root.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> lit(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    private static void broadcast(ServerPlayer player, boolean flying) {
        // Sent to every client tracking the player as well as to the player, so others can render
        // the flight state; the draw payload below is sent the same way.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new FlyingStatePayload(player.getUUID(), flying));
    }

    private static void broadcastDraw(ServerPlayer player, boolean drawn) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new DrawnStatePayload(player.getUUID(), drawn));
    }

    /**
     * Attack damage from the stack's attribute modifiers: base 1 plus flat additions, scaled
     * by the summed base multipliers and then by the summed total multipliers.
     */
    private static double swordAttackDamage(ItemStack stack) {
        net.minecraft.world.item.component.ItemAttributeModifiers mods =
                stack.getAttributeModifiers();
        // Example: a single ADD_VALUE modifier of +6 gives 1 + 6 = 7; adding an
        // ADD_MULTIPLIED_BASE of 0.5 gives 7 × 1.5 = 10.5. Modifiers on other attributes are
        // skipped, and a stack with none returns the base of 1.
        double damage = 1.0;
        double multBase = 0.0;
        double multTotal = 0.0;
        for (var entry : mods.modifiers()) {
            if (entry.attribute() != Attributes.ATTACK_DAMAGE) continue;
            AttributeModifier modifier = entry.modifier();
            switch (modifier.operation()) {
                case ADD_VALUE -> damage += modifier.amount();
                case ADD_MULTIPLIED_BASE -> multBase += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> multTotal += modifier.amount();
            }
        }
        return damage * (1.0 + multBase) * (1.0 + multTotal);
    }

    /** Attack speed, same attribute math (base 4.0). */
    private static double swordAttackSpeed(ItemStack stack) {
        net.minecraft.world.item.component.ItemAttributeModifiers mods =
                stack.getAttributeModifiers();
        // Example: an ADD_VALUE of -2.4 on the 4.0 base gives 1.6. A value of -4 or lower gives
        // zero or less, which computeSpeedValue floors.
        double speed = 4.0;
        double multBase = 0.0;
        double multTotal = 0.0;
        for (var entry : mods.modifiers()) {
            if (entry.attribute() != Attributes.ATTACK_SPEED) continue;
            AttributeModifier modifier = entry.modifier();
            switch (modifier.operation()) {
                case ADD_VALUE -> speed += modifier.amount();
                case ADD_MULTIPLIED_BASE -> multBase += modifier.amount();
                case ADD_MULTIPLIED_TOTAL -> multTotal += modifier.amount();
            }
        }
        return speed * (1.0 + multBase) * (1.0 + multTotal);
    }

    /** Speed value = attack damage × attack speed (at least 0.1). */
    private static float computeSpeedValue(ItemStack stack) {
        // Example: damage 7 and speed 1.6 give 11.2. The 0.1 floor keeps the later ratio positive
        // when speed modifiers push the product to zero or below.
        return (float) Math.max(0.1, swordAttackDamage(stack) * swordAttackSpeed(stack));
    }

    /** Enables creative-style flight at the sword's tier speed. */
    private static void startFlight(ServerPlayer player, ItemStack attuned) {
        // Sets both mayfly and flying so the player is airborne at once. The speed scales with how
        // the sword's speed value compares to the tier base, and onUpdateAbilities sends the
        // abilities to the client. The tick loop later re-applies these values, adding Yuekong's
        // multiplier, which this first setting leaves out.
        Abilities abilities = player.getAbilities();
        abilities.mayfly = true;
        abilities.flying = true;
        float ratio = computeSpeedValue(attuned) / BelraFenTier.BASE_SPEED_VALUE;
        abilities.setFlyingSpeed(BelraFenTier.flySpeed(ratio));
        player.onUpdateAbilities();
    }

    /** Ends flight and restores normal abilities; broadcasts state. */
    public static void deactivate(ServerPlayer player) {
        // Strike state is dropped before the flying check, so even a call for a player who is not
        // flying resets the strike cadence; the drawn loop rebuilds it on its next tick.
        STRIKE_SLOTS.remove(player.getUUID());
        STRIKE_NEXT.remove(player.getUUID());
        STRIKE_TURN.remove(player.getUUID());
        if (!FLYING.remove(player.getUUID())) return; // not flying
        Yuekong.tickSprint(player); // no longer flying: drops the sprint-hold count
        // Flight just ended — re-stamp the form without the flying bit.
        ItemStack attuned = findAttuned(player);
        if (!attuned.isEmpty()) updateFormMark(player, attuned);
        broadcast(player, false);
        Abilities abilities = player.getAbilities();
        // 0.05 is the game's default flying speed. fallDistance is zeroed so the fall during
        // flight does not count, and Slow Falling for 80 ticks (4 s) is added only while the
        // player is airborne.
        abilities.setFlyingSpeed(0.05F);
        abilities.mayfly = false;
        abilities.flying = false;
        player.onUpdateAbilities();
        player.fallDistance = 0f;
        if (!player.onGround()) {
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0));
        }
    }

    // ---- Draw mode ----

    /** Toggles the drawn state of the attuned sword; drawing plays the draw effects. */
    public static void handleDrawToggle(ServerPlayer player) {
        // Sheathing needs no unlock and no sword. Drawing needs the realm unlock, the draw unlock,
        // and the attuned sword somewhere in the inventory, not necessarily in hand.
        if (DRAWN.contains(player.getUUID())) {
            DRAWN.remove(player.getUUID());
            ItemStack attuned = findAttuned(player);
            if (!attuned.isEmpty()) updateFormMark(player, attuned);
            broadcastDraw(player, false);
            player.sendSystemMessage(Component.translatable("message.belrafen.draw_off")
                    .withStyle(ChatFormatting.AQUA));
            return;
        }
        if (!isUnlocked(player)) {
            player.sendSystemMessage(Component.translatable("message.belrafen.locked")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // Draw is a Draw-branch ability: locked until the 3-kill streak is earned.
        if (!isDrawUnlocked(player)) {
            player.sendSystemMessage(Component.translatable("message.belrafen.draw_locked")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        ItemStack attuned = findAttuned(player);
        if (attuned.isEmpty()) {
            player.sendSystemMessage(Component.translatable("message.belrafen.no_attuned")
                    .withStyle(ChatFormatting.RED));
            return;
        }
        // DRAWN is set before updateFormMark so the form gains the drawn bit: 2, or 3 when flying.
        DRAWN.add(player.getUUID());
        updateFormMark(player, attuned);
        broadcastDraw(player, true);
        // Effects when switching ON: a swing + blade shimmer.
        playDrawEffects(player);
        player.sendSystemMessage(Component.translatable("message.belrafen.draw_on")
                .withStyle(ChatFormatting.GOLD));
    }

    private static void playDrawEffects(ServerPlayer player) {
        // Swings the main hand and plays two sounds at the player for everyone nearby (a null
        // player excludes nobody). The ring is 12 END_ROD particles, 30 degrees apart, on a circle
        // of radius 1.1 one block up. One sweep particle appears one block ahead along the
        // horizontal look direction.
        player.swing(InteractionHand.MAIN_HAND, false);
        if (!(player.level() instanceof ServerLevel level)) return;
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.8f, 1.4f);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.9f, 1.6f);
        // Shimmer ring around the player.
        for (int i = 0; i < 12; i++) {
            double a = Math.toRadians(i * 30);
            level.sendParticles(ParticleTypes.END_ROD,
                    player.getX() + Math.cos(a) * 1.1, player.getY() + 1.0,
                    player.getZ() + Math.sin(a) * 1.1, 1, 0, 0, 0, 0);
        }
        Vec3 fwd = player.getLookAngle().normalize();
        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                player.getX() + fwd.x * 1.0, player.getY() + 1.0, player.getZ() + fwd.z * 1.0,
                1, 0, 0, 0, 0);
    }

    // ---- Sword recall --------------------------------------------------------

    /**
     * Pulls the attuned sword back when it isn't in the inventory: from a drop, another player,
     * or a nearby container. Returns false if nothing was recalled.
     */
    public static boolean recall(ServerPlayer player, boolean flyOnArrive) {
        // Refuses without the realm unlock or while another recall is pending, and returns false
        // when the sword is already in the inventory. Otherwise the sources are tried in the order
        // drop, other player, container; the first one found goes to doRecall, whose result is
        // returned.
        if (!isUnlocked(player)) return false;
        if (PENDING_RECALLS.containsKey(player.getUUID())) return false; // mid-flight: wait it out
        ItemStack sword = findAttuned(player);
        // Still in the inventory -> nothing to recall.
        if (!sword.isEmpty()) return false;
        // Dropped in the world.
        net.minecraft.world.entity.item.ItemEntity drop = findAttunedDrop(player);
        if (drop != null) return doRecall(player, drop.getItem(), flyOnArrive);
        // Held by another player: doRecall moves the stack out of their inventory (a refusal
        // leaves it there).
        HeldBy held = findHeldByOthers(player);
        if (held != null) {
            ItemStack swordStack = held.holder().getInventory().getItem(held.slot());
            return doRecall(player, swordStack, flyOnArrive);
        }
        // Stored in a nearby container: doRecall moves it out, as above.
        ItemStack inContainer = findInNearbyContainers(player, false);
        if (!inContainer.isEmpty()) return doRecall(player, inContainer, flyOnArrive);
        return false;
    }

    /** Costs one durability, returns the sword to the inventory and starts the recall animation. */
    private static boolean doRecall(ServerPlayer player, ItemStack sword, boolean flyOnArrive) {
        // Refuse if the recall cost would use up the sword's last durability point.
        if (sword.isDamageableItem() && sword.getDamageValue() + 1 >= sword.getMaxDamage()) {
            // Example: with max damage 250, a sword at damage 248 is recalled and left at 249, one
            // point from breaking. At 249 the sum reaches 250, so the recall is refused with this
            // message and the sword is never broken by recalling.
            player.sendSystemMessage(Component.translatable("message.belrafen.recall_durability")
                    .withStyle(ChatFormatting.RED));
            return false;
        }
        // Durability is charged before the sword moves; a sword that cannot take damage is
        // recalled at no cost.
        if (sword.isDamageableItem()) sword.setDamageValue(sword.getDamageValue() + 1);
        // Hide the model while the recall animation plays.
        sword.remove(DataComponents.CUSTOM_MODEL_DATA);
        // Return the sword immediately; the descending blade is purely visual, broadcast to clients.
        player.getInventory().placeItemBackInInventory(sword);
        // The entry arrives 15 ticks later, the same 15 sent as the animation length. Because it
        // is keyed by player, a second recall is refused until then.
        PENDING_RECALLS.put(player.getUUID(),
                new PendingRecall(player.level().getGameTime() + 15L,
                        flyOnArrive));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new com.belrafen.flight.network.RecallAnimS2C(player.getUUID(),
                        player.position().x, player.position().y, player.position().z,
                        player.tickCount, 15));
        player.sendSystemMessage(Component.translatable("message.belrafen.recalling")
                .withStyle(ChatFormatting.GOLD));
        return true;
    }

    // ---- Flight tick ---------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs at the end of every server tick, handling each online player in turn. Cinematics
        // advance, the fall peak is tracked, and the attuned sword is found once and reused. Drops
        // and recalls are handled and the form mark is synced, then flight upkeep and drawn
        // strikes run for players in those states.
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            AwakenCinematic.tick(player);
            DrawAwakenCinematic.tick(player);
            LightningAwakenCinematic.tick(player);
            FireAwakenCinematic.tick(player);
            HuiyingAwakenCinematic.tick(player);
            RealmAwakenCinematic.tick(player);
            YouyuAwakenCinematic.tick(player);
            YuekongAwakenCinematic.tick(player);
            CangyongAwakenCinematic.tick(player);
            // Track the fall peak for the 100-block fall awakening.
            if (player.isAlive() && !player.onGround() && !player.isInWater() && !player.onClimbable()) {
                // The peak is the highest Y since the player last touched ground, water or a
                // climbable block, or died. Example: jumping from Y 180 records 180; after
                // dropping to 75 it still reads 180, so handleToggle sees a 105-block fall.
                FALL_PEAK_Y.merge(player.getUUID(), player.getY(), Math::max);
            } else {
                FALL_PEAK_Y.remove(player.getUUID());
            }
            ItemStack attuned = findAttuned(player);
            boolean flying = FLYING.contains(player.getUUID());
            boolean drawn = DRAWN.contains(player.getUUID());

            // Make a loose attuned-sword item entity un-despawnable + invulnerable so it can
            // be recalled later.
            if (attuned.isEmpty()) {
                // A drop is looked for only when the sword is not in the inventory, and only one
                // this player owns. It is made invulnerable with unlimited lifetime so it stays
                // available for recall. The dropped form 4 is written only when the first model
                // float differs, so the component is not rewritten every tick.
                net.minecraft.world.entity.item.ItemEntity drop = findAttunedDrop(player);
                if (drop != null) {
                    drop.setInvulnerable(true);
                    drop.setUnlimitedLifetime();
                    // Mark the drop with the dropped form (4).
                    var cmd = drop.getItem().get(DataComponents.CUSTOM_MODEL_DATA);
                    if (cmd == null || cmd.floats().get(0) != 4f) {
                        drop.getItem().set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                                java.util.List.of(4f), java.util.List.of(),
                                java.util.List.of(), java.util.List.of()));
                    }
                }
            }

            // A pending recall completes at its arrival tick; then auto-fly if requested.
            PendingRecall pending = PENDING_RECALLS.get(player.getUUID());
            // Arrival is handled before the form sync below, so a recall with flyOnArrive writes
            // form 1 or 3 in the same tick. The flight upkeep block uses the flying value read
            // earlier, so it first runs on the next tick. If the sword has left the inventory by
            // arrival, the entry still clears but no flight starts.
            if (pending != null && player.level().getGameTime() >= pending.arriveTick()) {
                PENDING_RECALLS.remove(player.getUUID());
                if (pending.flyOnArrive() && !attuned.isEmpty()) {
                    FLYING.add(player.getUUID());
                    startFlight(player, attuned);
                    broadcast(player, true);
                }
            }
            // While the recall is still in flight the sword model is hidden in hand.
            if (PENDING_RECALLS.containsKey(player.getUUID()) && !attuned.isEmpty()) {
                // The model is removed on every tick while the recall is pending. The sync below
                // is skipped for the same period, so the model stays absent until arrival.
                attuned.remove(DataComponents.CUSTOM_MODEL_DATA);
            }

            // Sync the form mark unless a recall is still pending or no attuned sword is at hand.
            if (!PENDING_RECALLS.containsKey(player.getUUID()) && !attuned.isEmpty())
                updateFormMark(player, attuned);
            // Players who are neither flying nor drawn stop here, after the drop and recall
            // handling above.
            if (!flying && !drawn) continue;
            // Death or a missing sword ends both states in the same tick; the drawn payload is
            // sent only if drawn was actually set.
            if (!player.isAlive() || attuned.isEmpty()) {
                if (flying) deactivate(player);                 // death/missing sword -> end flight
                if (DRAWN.remove(player.getUUID()))             // death/missing sword -> blade away
                    broadcastDraw(player, false);
                continue;
            }

            // The sword's speed value relative to the tier base drives fly speed, speed caps and
            // thrust; BelraFenTier turns this ratio into concrete values.
            float ratio = computeSpeedValue(attuned) / BelraFenTier.BASE_SPEED_VALUE;

            if (flying) {
                // Re-apply the flight abilities if anything changed them.
                Abilities abilities = player.getAbilities();
                float desiredFly = BelraFenTier.flySpeed(ratio) * Yuekong.speedMultiplier(player);
                // The wanted speed is compared as an exact float. Abilities are rewritten and sent
                // only when something differs, so a steady flight sends nothing per tick. Because
                // the wanted speed includes Yuekong's multiplier, a change there takes effect on
                // the next tick.
                if (!abilities.mayfly || !abilities.flying || abilities.getFlyingSpeed() != desiredFly) {
                    abilities.mayfly = true;
                    abilities.flying = true;
                    abilities.setFlyingSpeed(desiredFly);
                    player.onUpdateAbilities();
                }
                // Youyu: keep a short Resistance effect refreshed.
                if (isYouyuUnlocked(player))
                    player.addEffect(new MobEffectInstance(
                            MobEffects.RESISTANCE, 45, 0, true, false, true));
                // Cangyong: water breathing while in water.
                if (isCangyongUnlocked(player) && player.isInWater())
                    player.addEffect(new MobEffectInstance(
                            MobEffects.WATER_BREATHING, 45, 0, true, false, true));

                // The 45-tick effects above are renewed every tick while flying, so they lapse
                // about 2 s after flight ends.
                boolean sprinting = player.isSprinting();
                float speedCap = sprinting ? BelraFenTier.sprintCap(ratio) : BelraFenTier.walkCap(ratio);
                // Current horizontal speed decides whether we're under the cap.
                Vec3 motion = player.getDeltaMovement();
                double hSpeed = Math.sqrt(motion.x * motion.x + motion.z * motion.z);
                // Extra thrust is added only while a forward or back key is held (zza non-zero),
                // the player is neither sprinting nor sneaking, and horizontal speed is below the
                // cap. The push follows the horizontal look direction with no vertical part;
                // looking due east, for example, adds to x only.
                if (!sprinting && player.zza != 0.0f && !player.isShiftKeyDown() && hSpeed < speedCap) {
                    Vec3 look = player.getLookAngle();
                    float thrust = BelraFenTier.thrust(ratio);
                    player.push(look.x * thrust, 0.0, look.z * thrust);
                }
                // Fall distance is cleared every flying tick, so no fall builds up while flying.
                player.fallDistance = 0f;

                // END_ROD trail behind the player; sweep bursts while sprinting.
                if (player.level() instanceof ServerLevel level) {
                    Vec3 back = player.getLookAngle().scale(-0.8);
                    // Trail particles appear every second tick, and while sprinting a sweep burst
                    // appears every sixth tick, both 0.8 blocks behind along the look direction.
                    if (player.tickCount % 2 == 0) {
                        level.sendParticles(ParticleTypes.END_ROD,
                                player.getX() + back.x, player.getY() + 0.4,
                                player.getZ() + back.z, 2, 0.08, 0.12, 0.08, 0.005);
                    }
                    if (sprinting && player.tickCount % 6 == 0) {
                        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                                player.getX() + back.x, player.getY() + 0.6,
                                player.getZ() + back.z, 1, 0, 0, 0, 0);
                    }
                }
            }

            if (drawn) {
                // Huiying runs three strike slots instead of one.
                if (!(player.level() instanceof ServerLevel level)) continue;
                long now = level.getGameTime();
                int slotCount = HUIYING_ON.contains(player.getUUID()) ? 3 : 1;
                StrikeSlot[] slots = acquireSlots(player, slotCount, now, swordAttackSpeed(attuned));
                // Example: damage 7 gives strikes of 3.5, floored at 1. Speed 1.6 gives a cadence
                // of 40 / 1.6 = 25 ticks; speed 4 gives 10, raised to 17; a speed at or below 0.25
                // gives 160. With three slots the next swing is due after 25 / 3 = 8 ticks by
                // integer division, so three swings span about one cadence.
                float strikeDamage = (float) Math.max(1.0, swordAttackDamage(attuned) / 2.0);
                // Strike cadence shrinks with attack speed, never below 17 ticks.
                long cooldown = Math.max(17L, (long) (40.0 / Math.max(0.25, swordAttackSpeed(attuned))));
                boolean lightningOn = LIGHTNING_ON.contains(player.getUUID());
                boolean fireOn = FIRE_ON.contains(player.getUUID());
                // Slots take turns: one new swing per cadence step.
                long next = STRIKE_NEXT.getOrDefault(player.getUUID(), 0L);
                // floorMod keeps the stored turn inside the current slot range. A swing starts
                // only once its cadence tick has come and the slot whose turn it is has finished
                // its previous swing.
                int turn = Math.floorMod(STRIKE_TURN.getOrDefault(player.getUUID(), 0), slots.length);
                if (now >= next && slots[turn].anim == null) {
                    net.minecraft.world.entity.LivingEntity target =
                            findNearestEnemy(player, 6.0);
                    // With no enemy in range, the cadence and turn are left unchanged, so the
                    // search repeats every tick until a target appears.
                    if (target != null) {
                        // Each swing lasts 12 ticks.
                        int duration = 12;
                        StrikeSlot slot = slots[turn];
                        // Damage is fixed when the swing starts, so switching swords mid-swing
                        // does not change it; the packet carries the slot index and target id.
                        slot.anim = new StrikeAnim(target.getId(), now, duration, strikeDamage);
                        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                                new com.belrafen.flight.network.StrikeAnimS2C(player.getUUID(),
                                        turn, target.getId(), player.tickCount, duration));
                        // Spread the slots evenly across one cadence.
                        STRIKE_NEXT.put(player.getUUID(), now + Math.max(1, cooldown / slots.length));
                        // The turn advances round-robin: 0, 1, 2, 0 with Huiying, and always 0
                        // with one slot.
                        STRIKE_TURN.put(player.getUUID(), (turn + 1) % slots.length);
                    }
                }

                for (StrikeSlot slot : slots) {
                    if (slot.anim == null) continue;
                    // Every slot is advanced each tick, including those started on earlier ticks.
                    // A swing ends when elapsed reaches its duration; with 12 ticks, the hit lands
                    // once at elapsed 6 and markHit records it.
                    long elapsed = now - slot.anim.startTick();
                    if (!player.isAlive() || elapsed >= slot.anim.duration()) { slot.anim = null; continue; }
                    // The hit lands once, halfway through the swing.
                    if (!slot.anim.hit() && elapsed >= slot.anim.duration() / 2) {
                        slot.anim.markHit();
                        // The target is looked up again by entity id. If it has died or is no
                        // longer in this level, the swing plays out without dealing damage.
                        if (level.getEntity(slot.anim.targetId())
                                instanceof net.minecraft.world.entity.LivingEntity target && target.isAlive()) {
                            // Reset i-frames so the strike always registers.
                            target.invulnerableTime = 0;
                            // Zeroing invulnerableTime lets hits from several slots land in quick
                            // succession. The damage counts as a player attack by the drawing
                            // player.
                            target.hurt(player.damageSources().playerAttack(player), slot.anim.damage());
                            // Lightning: 20% chance per strike to call a visual bolt at the target.
                            if (lightningOn
                                    && player.getRandom().nextFloat() < 0.2f) {
                                net.minecraft.world.entity.LightningBolt bolt =
                                        new net.minecraft.world.entity.LightningBolt(
                                                net.minecraft.world.entity.EntityType.LIGHTNING_BOLT, level);
                                // The strike box is 6 blocks wide and 12 tall, from 3 below to 9
                                // above the bolt; getEntities excludes the bolt itself.
                                bolt.setVisualOnly(true);
                                bolt.setPos(target.getX(), target.getY(), target.getZ());
                                level.addFreshEntity(bolt);
                                // Visual-only bolts don't hurt/ignite — scan the strike box ourselves.
                                net.minecraft.world.phys.AABB strikeBox = new net.minecraft.world.phys.AABB(
                                        bolt.getX() - 3, bolt.getY() - 3, bolt.getZ() - 3,
                                        bolt.getX() + 3, bolt.getY() + 9, bolt.getZ() + 3);
                                for (var struck : level.getEntities(bolt, strikeBox,
                                        net.minecraft.world.entity.Entity::isAlive)) {
                                    // Only the drawing player and armour stands are skipped. Any
                                    // other entity that is alive in the box gets thunderHit, other
                                    // players included.
                                    if (struck == player) continue;
                                    if (struck instanceof net.minecraft.world.entity.decoration.ArmorStand)
                                        continue;
                                    // Reset i-frames so the thunder hit registers right after the strike.
                                    if (struck instanceof net.minecraft.world.entity.LivingEntity ls) {
                                        ls.invulnerableTime = 0;
                                    }
                                    struck.thunderHit(level, bolt);
                                }
                                level.playSound(null, target.getX(), target.getY(), target.getZ(),
                                        SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.WEATHER, 1.5f, 1.0f);
                            }
                            // Fire: half the strikes set the target alight.
                            if (fireOn
                                    && player.getRandom().nextFloat() < 0.5f) {
                                // 80 fire ticks is 4 s of burning. The value is set rather than
                                // added, so repeated ignitions do not stack.
                                target.setRemainingFireTicks(80);
                                level.sendParticles(ParticleTypes.FLAME,
                                        target.getX(), target.getY() + target.getBbHeight() * 0.5,
                                        target.getZ(), 8, 0.25, 0.3, 0.25, 0.02);
                            }
                            // The sweep particle and sound play on every landed strike, whether or
                            // not an element triggered.
                            level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                                    target.getX(), target.getY() + target.getBbHeight() * 0.6,
                                    target.getZ(), 1, 0, 0, 0, 0);
                            level.playSound(null, target.getX(), target.getY(), target.getZ(),
                                    SoundEvents.PLAYER_ATTACK_SWEEP,
                                    SoundSource.PLAYERS, 0.6f, 1.1f);
                        }
                    }
                }
            }
        }
    }

    /** A single swing toward a target; the hit lands once, halfway through. */
    private static final class StrikeAnim {
        /**
         * Entity id of the target, resolved again through the level when the hit lands.
         */
        private final int targetId;
        private final long startTick;
        private final int duration;
        private final float damage;
        /**
         * Set once by markHit, so each swing deals damage at most once.
         */
        private boolean hit;

        private StrikeAnim(int targetId, long startTick, int duration, float damage) {
            this.targetId = targetId;
            this.startTick = startTick;
            this.duration = duration;
            this.damage = damage;
        }

        private int targetId() {
            return targetId;
        }

        private long startTick() {
            return startTick;
        }

        private int duration() {
            return duration;
        }

        private float damage() {
            return damage;
        }

        private boolean hit() {
            return hit;
        }

        private void markHit() {
            hit = true;
        }
    }

    /** (Re)builds the slot array when the slot count changes (Huiying on/off). */
    private static StrikeSlot[] acquireSlots(ServerPlayer player, int count, long now,
            double attackSpeed) {
        // Reuses the array while the count matches. A new count gives fresh empty slots, schedules
        // the next swing for now and resets the turn to 0, so swings in progress are dropped when
        // Huiying is switched.
        StrikeSlot[] slots = STRIKE_SLOTS.get(player.getUUID());
        if (slots == null || slots.length != count) {
            slots = new StrikeSlot[count];
            for (int i = 0; i < count; i++) slots[i] = new StrikeSlot();
            STRIKE_SLOTS.put(player.getUUID(), slots);
            STRIKE_NEXT.put(player.getUUID(), now);
            STRIKE_TURN.put(player.getUUID(), 0);
        }
        return slots;
    }

    private static net.minecraft.world.entity.LivingEntity findNearestEnemy(ServerPlayer player, double range) {
        // Candidates are alive entities within the player's bounding box grown by range on every
        // side, so a diagonal corner lies farther away than range. They must implement Enemy or be
        // a neutral mob that is currently angry. The nearest by squared distance wins, with ties
        // going to the first found; returns null when there is none.
        net.minecraft.world.entity.LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (net.minecraft.world.entity.LivingEntity e : player.level().getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class,
                player.getBoundingBox().inflate(range),
                e -> e.isAlive() && (e instanceof Enemy
                        || (e instanceof net.minecraft.world.entity.NeutralMob n && n.isAngry())))) {
            double d = e.distanceToSqr(player);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    // ---- Join events ---------------------------------------------------------

    @SubscribeEvent
    public static void onLoggedIn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        // Logout empties FLYING for this player, so flight starts off after every login; only
        // drawn and the element toggles are restored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Re-apply the persistent draw state from the sword's model mark (survives relog).
        ItemStack attuned = findAttuned(player);
        var cmd = attuned.isEmpty() ? null : attuned.get(DataComponents.CUSTOM_MODEL_DATA);
        if (cmd != null) {
            // The form is the first model float, rounded. Example: form 3 (flying and drawn when
            // saved) restores drawn if both unlocks hold; the flying bit then triggers a re-stamp
            // that writes 2. Form 5 also has bit 1 set and is re-stamped to 5. Forms 4 and 0 leave
            // the sword alone.
            int form = cmd.floats().isEmpty() ? 0 : Math.round(cmd.floats().get(0));
            if ((form & 2) != 0 && isUnlocked(player) && isDrawUnlocked(player)) {
                DRAWN.add(player.getUUID());
                broadcastDraw(player, true);
            }
            if ((form & 1) != 0) updateFormMark(player, attuned); // in-flight sword -> re-stamp
        }
        // Restore the persisted lightning toggle.
        if (isLightningUnlocked(player)) {
            var data = player.getPersistentData();
            // A toggle set at either level counts as on. Players whose element is locked are
            // skipped, so their sets stay empty.
            boolean on = data.getBooleanOr(TAG_LIGHTNING_ENABLED, false)
                    || data.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_LIGHTNING_ENABLED, false);
            if (on) LIGHTNING_ON.add(player.getUUID()); else LIGHTNING_ON.remove(player.getUUID());
            broadcastLightning(player);
        }
        if (isFireUnlocked(player)) {
            var fdata = player.getPersistentData();
            boolean fon = fdata.getBooleanOr(TAG_FIRE_ENABLED, false)
                    || fdata.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_FIRE_ENABLED, false);
            if (fon) FIRE_ON.add(player.getUUID()); else FIRE_ON.remove(player.getUUID());
            broadcastFire(player);
        }
        if (isHuiyingUnlocked(player)) {
            var hdata = player.getPersistentData();
            boolean hon = hdata.getBooleanOr(TAG_HUIYING_ENABLED, false)
                    || hdata.getCompoundOrEmpty(PERSISTED).getBooleanOr(TAG_HUIYING_ENABLED, false);
            if (hon) HUIYING_ON.add(player.getUUID()); else HUIYING_ON.remove(player.getUUID());
            broadcastHuiying(player);
        }
        // Re-broadcast the other awakenings so clients know about them after a relog.
        if (isYouyuUnlocked(player)) broadcastYouyu(player);
        // Youyu, Cangyong and Yuekong have no session toggles, so they are only resent, and
        // nothing is sent for one that is locked.
        if (isCangyongUnlocked(player)) broadcastCangyong(player);
        if (Yuekong.isUnlocked(player)) broadcastYuekong(player);
    }

    @SubscribeEvent
    public static void onLoggedOut(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops every session set and map entry for the player, and tells each cinematic and
        // Yuekong to forget them. HURT_BY_MONSTER, KILL_STREAKS and LAST_HURT_ANY are not touched,
        // so their entries remain after the session. The sword's form mark is left as stamped,
        // which is what lets onLoggedIn restore drawn.
        FLYING.remove(event.getEntity().getUUID());
        DRAWN.remove(event.getEntity().getUUID());
        PENDING_RECALLS.remove(event.getEntity().getUUID());
        DrawAwakenCinematic.remove(event.getEntity().getUUID());
        FALL_PEAK_Y.remove(event.getEntity().getUUID());
        LIGHTNING_ON.remove(event.getEntity().getUUID());
        STRIKE_SLOTS.remove(event.getEntity().getUUID());
        STRIKE_NEXT.remove(event.getEntity().getUUID());
        STRIKE_TURN.remove(event.getEntity().getUUID());
        LightningAwakenCinematic.remove(event.getEntity().getUUID());
        FireAwakenCinematic.remove(event.getEntity().getUUID());
        FIRE_ON.remove(event.getEntity().getUUID());
        HUIYING_ON.remove(event.getEntity().getUUID());
        AWAKEN_SAVE.remove(event.getEntity().getUUID());
        HuiyingAwakenCinematic.remove(event.getEntity().getUUID());
        RealmAwakenCinematic.remove(event.getEntity().getUUID());
        YouyuAwakenCinematic.remove(event.getEntity().getUUID());
        CangyongAwakenCinematic.remove(event.getEntity().getUUID());
        AwakenCinematic.remove(event.getEntity().getUUID());
        YuekongAwakenCinematic.remove(event.getEntity().getUUID());
        Yuekong.onLogout(event.getEntity().getUUID());
    }
}
