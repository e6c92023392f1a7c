// Stand-in for Minecraft's neutral mob: angry while it has anger time left.
package net.minecraft.world.entity;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    default boolean isAngry() {
        return getRemainingPersistentAngerTime() > 0;
    }
}
