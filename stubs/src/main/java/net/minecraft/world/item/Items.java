// Stand-in for Minecraft's vanilla items: the six swords (damage 4/5/6/4/7/8, speed 1.6), the
// shield, the Heart of the Sea and the ender pearl, registered under minecraft:.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    private Items() {}

    public static final Item WOODEN_SWORD = sword("wooden_sword", ToolMaterial.WOOD);
    public static final Item STONE_SWORD = sword("stone_sword", ToolMaterial.STONE);
    public static final Item IRON_SWORD = sword("iron_sword", ToolMaterial.IRON);
    public static final Item GOLDEN_SWORD = sword("golden_sword", ToolMaterial.GOLD);
    public static final Item DIAMOND_SWORD = sword("diamond_sword", ToolMaterial.DIAMOND);
    public static final Item NETHERITE_SWORD = sword("netherite_sword", ToolMaterial.NETHERITE);
    public static final Item SHIELD = register("shield", new ShieldItem(props("shield").durability(336)));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item(props("heart_of_the_sea")));
    /**
     * No stack size is set here, while vanilla caps ender pearls at 16 per stack.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(props("ender_pearl")));

    private static Item.Properties props(String name) {
        return new Item.Properties().setId(ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name)));
    }

    private static Item sword(String name, ToolMaterial material) {
        return register(name, new Item(props(name).sword(material, 3.0F, -2.4F)));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
    }
}
