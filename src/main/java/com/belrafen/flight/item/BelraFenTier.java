/*
 * Maps the six vanilla tool materials to sword tiers, each with an item-name prefix and a default
 * speed value. It also scales shared flight constants by a ratio the caller supplies. ofStack and
 * of find a tier from an item's registry path or from a material, and both fall back to IRON;
 * mountItem looks up the tier's registered mount item.
 */
package com.belrafen.flight.item;

import com.belrafen.flight.registry.ModItems;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ToolMaterial;

public enum BelraFenTier {
    /**
     * Default speed values rise in steps of 1.6 from 6.4, and GOLD has the same value as WOOD.
     */
    WOOD("wooden", ToolMaterial.WOOD, 6.4f),
    STONE("stone", ToolMaterial.STONE, 8.0f),
    IRON("iron", ToolMaterial.IRON, 9.6f),
    GOLD("golden", ToolMaterial.GOLD, 6.4f),
    DIAMOND("diamond", ToolMaterial.DIAMOND, 11.2f),
    NETHERITE("netherite", ToolMaterial.NETHERITE, 12.8f);

    public static final float BASE_SPEED_VALUE = 6.4f;
    private static final float FLY_SPEED_BASE = 0.0129f;
    private static final float WALK_CAP = 0.216f;
    private static final float SPRINT_CAP = 0.281f;
    private static final float THRUST_BASE = 0.02f;

    private final String id;
    private final ToolMaterial vanillaTier;
    private final float defaultSpeedValue;

    BelraFenTier(String id, ToolMaterial vanillaTier, float defaultSpeedValue) {
        this.id = id;
        this.vanillaTier = vanillaTier;
        this.defaultSpeedValue = defaultSpeedValue;
    }

    /**
     * Matches the registry path against the id plus "_sword", so diamond_sword yields DIAMOND; any
     * other item, including one that is not a sword, yields IRON.
     */
    public static BelraFenTier ofStack(ItemStack stack) {
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        for (BelraFenTier tier : values()) {
            if (path.equals(tier.id() + "_sword")) return tier;
        }
        return IRON;
    }

    /**
     * Compares materials by identity, and a material not listed here gives IRON.
     */
    public static BelraFenTier of(ToolMaterial vanillaTier) {
        for (BelraFenTier tier : values()) {
            if (tier.vanillaTier == vanillaTier) return tier;
        }
        return IRON;
    }

    public String id() {
        return id;
    }

    public float defaultSpeedValue() {
        return defaultSpeedValue;
    }

    /**
     * These scalers are linear in ratio: ratio 1 returns the base constant and ratio 2 doubles it,
     * giving a fly speed of 0.0258.
     */
    public static float flySpeed(float ratio) {
        return FLY_SPEED_BASE * ratio;
    }

    public static float walkCap(float ratio) {
        return WALK_CAP * ratio;
    }

    public static float sprintCap(float ratio) {
        return SPRINT_CAP * ratio;
    }

    public static float thrust(float ratio) {
        return THRUST_BASE * ratio;
    }

    public Item mountItem() {
        return ModItems.MOUNTS.get(this).get();
    }
}
