// Stand-in for Minecraft's LivingEntity: health, hands, effects and damage. hurt() lowers health,
// posts LivingDamageEvent.Post and, at 0, the cancelable LivingDeathEvent; a canceled death leaves
// the entity alive.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private final float maxHealth;
    private boolean dead;
    public int invulnerableTime;
    public float yBodyRot;
    /** Forward input: positive while moving forward. */
    public float zza;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public boolean swinging;
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();

    protected LivingEntity(Level level, float width, float height, float maxHealth) {
        super(level, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() { return health; }
    public float getMaxHealth() { return maxHealth; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, maxHealth));
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead && health > 0.0F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // While the cooldown is above 10 ticks this stub rejects every hit, whereas vanilla still
        // lets a stronger hit through and applies its excess over the last damage taken.
        if (!isAlive() || invulnerableTime > 10) return false;
        if (isInvulnerable() && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD)) return false;
        setHealth(health - amount);
        invulnerableTime = 20;
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        if (health <= 0.0F && !NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            die();
        }
        return true;
    }

    protected void die() {
        dead = true;
        // A dead non-player is removed at once here, while vanilla keeps it in the world for its
        // death animation before removing it.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands[hand.ordinal()];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands[hand.ordinal()] = stack;
    }

    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
    }

    public boolean onClimbable() {
        // This stub is never climbable, whereas vanilla checks the block the entity stands in.
        return false;
    }

    public boolean addEffect(MobEffectInstance effect) {
        // This stub replaces any instance of the same effect outright, while vanilla merges it
        // with the existing one by amplifier and duration.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    @Override
    public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        effects.values().removeIf(e -> !e.tick());
    }
}
