// Stand-in for a vanilla monster (an Enemy) that a host or test can spawn.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity implements Enemy {
    public Zombie(Level level) {
        super(level, 0.6F, 1.95F, 20.0F);
    }
}
