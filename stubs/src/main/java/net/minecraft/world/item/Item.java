// Stand-in for Minecraft's Item: an id, default components and tags.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class Item {
    private final ResourceKey<Item> id;
    private final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.id = Objects.requireNonNull(properties.id, "Item id not set");
        this.components = properties.components;
        // Here the constructor puts swords into the tag, while in the game the swords tag is
        // filled from data pack tag files.
        if (properties.sword) ItemTags.SWORDS.add(this);
    }

    public String getDescriptionId() {
        Identifier location = id.location();
        return "item." + location.getNamespace() + "." + location.getPath();
    }

    @SuppressWarnings("unchecked")
    public <T> T getDefault(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean sword;
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        /**
         * Unlike vanilla's durability(), this does not also cap the stack size at 1.
         */
        public Properties durability(int maxDamage) {
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }

        /** A sword of the material: its damage and speed modifiers, durability and the swords tag. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            sword = true;
            components.put(DataComponents.ATTRIBUTE_MODIFIERS, new ItemAttributeModifiers(List.of(
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                            Identifier.withDefaultNamespace("base_attack_damage"),
                            attackDamage + material.attackDamageBonus(), AttributeModifier.Operation.ADD_VALUE)),
                    new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, new AttributeModifier(
                            Identifier.withDefaultNamespace("base_attack_speed"),
                            attackSpeed, AttributeModifier.Operation.ADD_VALUE)))));
            return durability(material.durability());
        }
    }
}
