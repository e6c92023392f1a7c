// Stand-in for Minecraft's damage source factory.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Built with no arguments, whereas Minecraft's takes the registry access it looks up damage types
 * in.
 */
public class DamageSources {
    public DamageSource playerAttack(Player player) { return new DamageSource(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource lightningBolt() { return new DamageSource(DamageTypes.LIGHTNING_BOLT, null); }
    public DamageSource lava() { return new DamageSource(DamageTypes.LAVA, null); }
    public DamageSource drown() { return new DamageSource(DamageTypes.DROWN, null); }
    public DamageSource sonicBoom(Entity source) { return new DamageSource(DamageTypes.SONIC_BOOM, source); }
    public DamageSource fellOutOfWorld() { return new DamageSource(DamageTypes.FELL_OUT_OF_WORLD, null); }
    public DamageSource generic() { return new DamageSource(DamageTypes.GENERIC, null); }
}
