// Stand-in for Minecraft's SimpleCriterionTrigger: firing it for a player awards every loaded
// advancement criterion that names this trigger's registered id and whose instance passes.
package net.minecraft.advancements.critereon;

import com.google.gson.JsonObject;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    public interface SimpleInstance {
        Optional<ContextAwarePredicate> player();
    }

    /**
     * The instance's player() condition is never checked here, unlike Minecraft, which tests it
     * against the player before applying test.
     */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        Identifier id = BuiltInRegistries.TRIGGER_TYPES.getKey(this);
        if (id == null) return;
        for (ServerAdvancementManager.Advancement adv : player.getServer().getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, com.google.gson.JsonElement> criterion : adv.criteria().entrySet()) {
                JsonObject json = criterion.getValue().getAsJsonObject();
                if (!id.equals(Identifier.parse(json.get("trigger").getAsString()))) continue;
                if (test.test(codec().decode(json.get("conditions")))) {
                    player.getAdvancements().award(adv.id(), criterion.getKey(), adv.criteria().size());
                }
            }
        }
    }
}
