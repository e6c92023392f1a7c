// Stand-in for NeoForge's damage events: Post is posted after health went down.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingDamageEvent extends Event {
    public static class Post extends LivingDamageEvent {
        private final LivingEntity entity;
        private final DamageSource source;
        private final float healthDamage;

        /**
         * NeoForge's Post also reports original, blocked and absorbed damage; only health damage
         * here.
         */
        public Post(LivingEntity entity, DamageSource source, float healthDamage) {
            this.entity = entity;
            this.source = source;
            this.healthDamage = healthDamage;
        }

        public LivingEntity getEntity() {
            return entity;
        }

        public DamageSource getSource() {
            return source;
        }

        public float getHealthDamage() {
            return healthDamage;
        }
    }
}
