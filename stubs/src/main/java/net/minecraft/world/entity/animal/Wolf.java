// Stand-in for a vanilla neutral mob that a host or test can anger.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.level.Level;

public class Wolf extends LivingEntity implements NeutralMob {
    private int angerTime;

    public Wolf(Level level) {
        super(level, 0.6F, 0.85F, 8.0F);
    }

    @Override
    public int getRemainingPersistentAngerTime() {
        return angerTime;
    }

    public void setRemainingPersistentAngerTime(int ticks) {
        angerTime = ticks;
    }
}
