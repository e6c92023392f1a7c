package com.belrafen.flight.client;

import com.belrafen.flight.item.BelraFenTier;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Client-side flight and sword state for every known player, keyed by UUID. Concurrent sets and
 * maps plus volatile flags let these be written and read from different threads without external
 * locking.
 */
public final class ClientFlyingState {
    private ClientFlyingState() {}

    private static final Set<UUID> FLYING = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> DRAWN = ConcurrentHashMap.newKeySet();
    // Sword strike visuals, keyed by player and slot. The renderer reads
    // STRIKES[uuid][slot] to show the sword swinging at its target.
    public record ClientStrike(int targetId, int startTick, int duration) {}
    private static final Map<UUID, Map<Integer, ClientStrike>> STRIKES = new ConcurrentHashMap<>();
    /**
     * Each two-flag setter writes its fields one after the other, so a reader between the two
     * writes can see one new and one old value.
     */
    private static volatile boolean LIGHTNING_UNLOCKED;
    private static volatile boolean LIGHTNING_ENABLED;
    private static volatile boolean FIRE_UNLOCKED;
    private static volatile boolean FIRE_ENABLED;
    private static volatile boolean HUIYING_UNLOCKED;
    private static volatile boolean HUIYING_ENABLED;
    private static volatile boolean YOUYU_UNLOCKED;
    private static volatile boolean CANGYONG_UNLOCKED;
    private static volatile boolean YUEKONG_UNLOCKED;

    // Player tickCount at the moment a player started flying. Drives a brief
    // flight-intro animation (sword charges in from a point behind the player).
    // Set when flying is toggled on.
    private static final Map<UUID, Long> FLIGHT_START = new ConcurrentHashMap<>();
    // Draw start tick per player, kept separately from FLIGHT_START.
    private static final Map<UUID, Long> DRAW_START = new ConcurrentHashMap<>();

    /**
     * Replaces any strike already held in that slot. The per-player map is created on first use.
     */
    public static void setStrike(UUID player, int slot, int targetId, int startTick, int duration) {
        STRIKES.computeIfAbsent(player, k -> new ConcurrentHashMap<>())
                .put(slot, new ClientStrike(targetId, startTick, duration));
    }

    public static ClientStrike getStrike(UUID player, int slot) {
        var map = STRIKES.get(player);
        return map == null ? null : map.get(slot);
    }

    /**
     * Removes only the slot entry. The player's inner map stays even when it becomes empty.
     */
    public static void clearStrike(UUID player, int slot) {
        var map = STRIKES.get(player);
        if (map != null) map.remove(slot);
    }

    /**
     * Only the off-to-on transition records a start tick, so repeated set(true) calls never
     * restart the intro. A player not found in the loaded level gets Long.MIN_VALUE, which means
     * no intro plays.
     */
    public static void set(UUID player, boolean flying) {
        if (flying) {
            if (FLYING.add(player)) {
                FLIGHT_START.put(player, startTick(player));
            }
        } else {
            FLYING.remove(player);
            FLIGHT_START.remove(player);
        }
    }

    /** The player's tickCount in the loaded level, or Long.MIN_VALUE (intro already complete). */
    private static long startTick(UUID player) {
        long start = Long.MIN_VALUE; // intro already complete by default
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            for (AbstractClientPlayer p : mc.level.players()) {
                // The int tickCount is widened to long and compared later against the same
                // player's tickCount.
                if (p.getUUID().equals(player)) { start = p.tickCount; break; }
            }
        }
        return start;
    }

    /**
     * Long.MIN_VALUE is the "no intro" sentinel that the renderer checks for.
     */
    public static long getFlightStart(UUID player) {
        return FLIGHT_START.getOrDefault(player, Long.MIN_VALUE);
    }

    public static void clearFlightStart(UUID player) {
        FLIGHT_START.remove(player);
    }

    /**
     * Long.MIN_VALUE means no draw start is recorded.
     */
    public static long getDrawStart(UUID player) {
        return DRAW_START.getOrDefault(player, Long.MIN_VALUE);
    }

    public static void clearDrawStart(UUID player) {
        DRAW_START.remove(player);
    }

    /**
     * Like set, only the off-to-on change records a draw start tick (Long.MIN_VALUE when the
     * player is not in the loaded level), which drives the draw-out.
     */
    public static void setDrawn(UUID player, boolean drawn) {
        if (drawn) {
            if (DRAWN.add(player)) DRAW_START.put(player, startTick(player));
        } else {
            DRAWN.remove(player);
            DRAW_START.remove(player);
        }
    }

    public static boolean isFlying(UUID player) { return FLYING.contains(player); }
    public static boolean isDrawn(UUID player) { return DRAWN.contains(player); }

    public static void setLightningState(boolean unlocked, boolean enabled) {
        LIGHTNING_UNLOCKED = unlocked;
        LIGHTNING_ENABLED = enabled;
    }

    public static boolean isLightningUnlocked() {
        return LIGHTNING_UNLOCKED;
    }

    public static boolean isLightningEnabled() {
        return LIGHTNING_ENABLED;
    }

    public static void setFireState(boolean unlocked, boolean enabled) {
        FIRE_UNLOCKED = unlocked;
        FIRE_ENABLED = enabled;
    }

    public static boolean isFireUnlocked() {
        return FIRE_UNLOCKED;
    }

    public static boolean isFireEnabled() {
        return FIRE_ENABLED;
    }

    public static void setHuiyingState(boolean unlocked, boolean enabled) {
        HUIYING_UNLOCKED = unlocked;
        HUIYING_ENABLED = enabled;
    }

    public static boolean isHuiyingUnlocked() {
        return HUIYING_UNLOCKED;
    }

    public static boolean isHuiyingEnabled() {
        return HUIYING_ENABLED;
    }

    public static void setYouyuState(boolean unlocked) { YOUYU_UNLOCKED = unlocked; }
    public static boolean isYouyuUnlocked() { return YOUYU_UNLOCKED; }
    public static void setCangyongState(boolean unlocked) { CANGYONG_UNLOCKED = unlocked; }
    public static boolean isCangyongUnlocked() { return CANGYONG_UNLOCKED; }
    public static void setYuekongState(boolean unlocked) { YUEKONG_UNLOCKED = unlocked; }
    public static boolean isYuekongUnlocked() { return YUEKONG_UNLOCKED; }

    /**
     * Full reset: every player set and map is emptied, and every ability flag falls back to locked
     * and disabled.
     */
    public static void clear() {
        FLYING.clear();
        DRAWN.clear();
        STRIKES.clear();
        FLIGHT_START.clear();
        DRAW_START.clear();
        LIGHTNING_UNLOCKED = false;
        LIGHTNING_ENABLED = false;
        FIRE_UNLOCKED = false;
        FIRE_ENABLED = false;
        HUIYING_UNLOCKED = false;
        HUIYING_ENABLED = false;
        YOUYU_UNLOCKED = false;
        CANGYONG_UNLOCKED = false;
        YUEKONG_UNLOCKED = false;
    }

    // Called on local respawn. Drops active strikes and intro timestamps so a stale
    // intro can't replay on a fresh tickCount.
    public static void onRespawnClear() {
        // Flying and drawn membership and the ability flags survive a respawn. Only tick-based
        // data is dropped.
        STRIKES.clear();
        FLIGHT_START.clear();
        DRAW_START.clear();
    }

    // Locates the attuned sword in the player's inventory: the first sword carrying
    // the swordheart marker. Returns the actual stack, so its enchant glint can
    // follow the flying sword.
    public static ItemStack findAttuned(Player player) {
        Inventory inv = player.getInventory();
        // Scans every slot in index order, and the first marked sword wins.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(ItemTags.SWORDS)) {
                CustomData data = s.get(DataComponents.CUSTOM_DATA);
                // A missing marker key counts as false, so unmarked swords are skipped.
                if (data != null && data.copyTag().getBooleanOr("belrafen_swordheart", false)) return s;
            }
        }
        // Callers get EMPTY rather than null when no marked sword exists.
        return ItemStack.EMPTY;
    }

    // Builds the flying sword: tier mount item plus the attuned blade's enchant glint.
    public static ItemStack buildMount(Player player, BelraFenTier tier) {
        // A fresh stack is built on each call, so setting the glint never touches the tier's item
        // or the attuned stack.
        ItemStack mount = new ItemStack(tier.mountItem());
        ItemStack attuned = findAttuned(player);
        if (!attuned.isEmpty()) {
            var enchantments = attuned.get(DataComponents.ENCHANTMENTS);
            // Glint is copied when the blade has any enchantment or an explicit true override. A
            // false or absent override with no enchantments leaves the mount unglinted.
            boolean glint = (enchantments != null && !enchantments.isEmpty())
                    || Boolean.TRUE.equals(attuned.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
            if (glint) {
                mount.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
            }
        }
        return mount;
    }
}
