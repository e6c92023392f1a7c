// Stand-in for Minecraft's dropped item entity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    /** Ticks lived; -32768 means it never despawns. */
    public int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    /** An item entity whose stack was emptied goes away. */
    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) discard();
    }

    public void setUnlimitedLifetime() {
        age = -32768;
    }
}
