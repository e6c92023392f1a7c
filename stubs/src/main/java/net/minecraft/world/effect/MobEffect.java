// Stand-in for Minecraft's status effect: a name.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
