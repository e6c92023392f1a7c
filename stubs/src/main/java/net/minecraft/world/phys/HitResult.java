// Stand-in for Minecraft's hit result.
package net.minecraft.world.phys;

public abstract class HitResult {
}
