// Stand-in for Minecraft's tool materials: durability and attack damage bonus.
package net.minecraft.world.item;

/**
 * Minecraft's record also carries mining speed, enchantability and tags.
 */
public record ToolMaterial(int durability, float attackDamageBonus) {
    public static final ToolMaterial WOOD = new ToolMaterial(59, 0.0F);
    public static final ToolMaterial STONE = new ToolMaterial(131, 1.0F);
    public static final ToolMaterial IRON = new ToolMaterial(250, 2.0F);
    public static final ToolMaterial GOLD = new ToolMaterial(32, 0.0F);
    public static final ToolMaterial DIAMOND = new ToolMaterial(1561, 3.0F);
    public static final ToolMaterial NETHERITE = new ToolMaterial(2031, 4.0F);
}
