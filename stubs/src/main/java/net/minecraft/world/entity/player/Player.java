// Stand-in for Minecraft's Player: an inventory (hands read from it), abilities and chat.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private Inventory inventory = new Inventory(this);
    private Abilities abilities = new Abilities();

    protected Player(Level level, UUID uuid, String name) {
        super(level, 0.6F, 1.8F, 20.0F);
        this.uuid = uuid;
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory getInventory() {
        return inventory;
    }

    protected void share(Player other) {
        inventory = other.inventory;
        abilities = other.abilities;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Sends changed abilities to the client; the client here reads the same object. */
    public void onUpdateAbilities() {
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    @Override
    public double getEyeY() {
        // The eye height is fixed at standing height here, while vanilla reads it from the current
        // pose, which makes it lower while crouching.
        return getY() + 1.62;
    }

    public abstract void sendSystemMessage(Component message);
}
