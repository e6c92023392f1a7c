// Stand-in for Minecraft's status effects: the ones the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
    private MobEffects() {}

    public static final MobEffect FIRE_RESISTANCE = new MobEffect("fire_resistance");
    public static final MobEffect RESISTANCE = new MobEffect("resistance");
    public static final MobEffect SLOW_FALLING = new MobEffect("slow_falling");
    public static final MobEffect WATER_BREATHING = new MobEffect("water_breathing");
}
