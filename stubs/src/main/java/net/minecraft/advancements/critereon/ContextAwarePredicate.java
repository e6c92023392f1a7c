// Stand-in for Minecraft's player condition of a criterion.
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
}
