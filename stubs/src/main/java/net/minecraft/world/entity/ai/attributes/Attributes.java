// Stand-in for Minecraft's attributes: the two a sword modifies.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    private Attributes() {}

    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 1.0);
    public static final Attribute ATTACK_SPEED = new Attribute("attack_speed", 4.0);
}
