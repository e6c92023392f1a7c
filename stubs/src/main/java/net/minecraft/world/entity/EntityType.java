// Stand-in for Minecraft's entity types: the one the mod creates.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String name) {
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("lightning_bolt");
}
