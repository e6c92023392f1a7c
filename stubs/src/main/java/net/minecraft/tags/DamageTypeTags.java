// Stand-in for Minecraft's damage type tags.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    private DamageTypeTags() {}

    public static final TagKey<DamageType> IS_LIGHTNING = new TagKey<>(Identifier.withDefaultNamespace("is_lightning"));

    static {
        // Filled in code here, whereas Minecraft fills tags from data packs.
        IS_LIGHTNING.add(DamageTypes.LIGHTNING_BOLT);
    }
}
