package com.belrafen.flight.adv;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Advancement triggers for Sword Realm. */
public final class BelraFenAdvancements {

    private BelraFenAdvancements() {
    }

    public static final AwakenTrigger AWAKEN = new AwakenTrigger();

    /** Registers AWAKEN as belrafen:awaken in the trigger-type registry. */
    public static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "belrafen");

    static {
        TRIGGERS.register("awaken", () -> AWAKEN);
    }

    /** Criterion trigger for the awaken advancement. */
    public static final class AwakenTrigger extends SimpleCriterionTrigger<AwakenTrigger.TriggerInstance> {
        /**
         * The instance holds no data, so every criterion decodes to a fresh instance with an empty
         * player condition.
         */
        public static final Codec<TriggerInstance> CODEC = Codec.unit(TriggerInstance::new);

        /** Fires this trigger for the given player; every instance matches. */
        public void trigger(ServerPlayer player) {
            // The predicate accepts every instance, so each advancement using this criterion is
            // granted whenever this is called for the player.
            trigger(player, instance -> true);
        }

        @Override
        public Codec<TriggerInstance> codec() {
            return CODEC;
        }

        /** Instance with no player condition. */
        public record TriggerInstance(Optional<ContextAwarePredicate> player)
                implements SimpleCriterionTrigger.SimpleInstance {
            public TriggerInstance() {
                this(Optional.empty());
            }
        }
    }
}
