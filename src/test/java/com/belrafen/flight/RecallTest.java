/*
 * Covers recalling the attuned sword from the ground, from another player's inventory or from a
 * nearby chest. Each recall costs one durability point at once and the sword arrives 15 ticks
 * later. A recall starts from the screen's recall text, from the flight key when the sword is not
 * held, or from a bare RecallSwordC2S. Counting chat lines that equal msg(key) shows how many
 * recalls actually started or were refused. The fields give each test instance one joined player
 * and its level, initialised in that order because each depends on the one before.
 */
package com.belrafen.flight;

import static com.belrafen.flight.AwakeningsTest.msg;
import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.network.AttuneSwordC2S;
import com.belrafen.flight.network.RecallSwordC2S;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Issue 8: recalling the attuned sword. */
class RecallTest {
    private final Host host = new Host();
    private final ServerPlayer p = host.join("Caller", true);
    private final ServerLevel level = p.level();

    private String last() {
        List<String> chat = host.chat();
        return chat.get(chat.size() - 1);
    }

    private long count(String key) {
        // Counts every chat line equal to msg(key), not just the last one.
        return host.chat().stream().filter(msg(key)::equals).count();
    }

    /** Unlocks the realm and attunes an iron sword in slot 0. */
    private ItemStack attuned() {
        host.command(p, "/belrafen unlock realm");
        ItemStack sword = host.give(p, Items.IRON_SWORD);
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        return sword;
    }

    /** Drops the sword from slot 0 on the ground at (x, 64, 0.5). */
    private ItemEntity drop(double x) {
        // The entity takes the slot-0 stack object itself before the slot is emptied, so the
        // marked stack is the one on the ground.
        ItemEntity drop = new ItemEntity(level, x, 64, 0.5, p.getInventory().getItem(0));
        p.getInventory().setItem(0, ItemStack.EMPTY);
        level.addFreshEntity(drop);
        return drop;
    }

    private void recall() {
        ClientPacketDistributor.sendToServer(new RecallSwordC2S());
    }

    /** A chest at (x, 64, z) holding the stack in its first slot. */
    private ChestBlockEntity chest(int x, int z, ItemStack stack) {
        ChestBlockEntity chest = new ChestBlockEntity(new BlockPos(x, 64, z));
        chest.setItem(0, stack);
        level.setBlockEntity(chest);
        return chest;
    }

    private boolean has(GuiGraphicsExtractor g, String text) {
        return g.texts.stream().anyMatch(t -> t.text().equals(text));
    }

    @Test
    void recallFromTheScreenBringsTheDroppedSwordBackAndCRecallsIntoFlight() {
        attuned();
        ItemEntity ground = drop(6.5);
        host.tick(1);
        // One tick after the drop, the sword is protected: invulnerable, and its age is -32768,
        // the value vanilla item entities use for an unlimited lifetime.
        assertTrue(ground.isInvulnerable());
        assertEquals(-32768, ground.age);
        // 4 is the ground form, compared with 5 when sheathed.
        assertEquals(4f, ground.getItem().get(DataComponents.CUSTOM_MODEL_DATA).floats().get(0));

        host.press(YujianClientSetup.OPEN_REALM);
        GuiGraphicsExtractor g = host.renderScreen(0, 0);
        assertEquals(Items.IRON_SWORD, g.items.get(0).stack().getItem());
        assertTrue(has(g, Component.translatable("gui.belrafen.outside",
                new ItemStack(Items.IRON_SWORD).getHoverName()).getString()));
        // The recall control is found by its English text and clicked 4 pixels inside it.
        var recall = g.texts.stream().filter(t -> t.text().equals("Recall Sword")).findFirst().orElseThrow();
        host.click(recall.x() + 4, recall.y() + 4);

        // The sword is back in slot 0 at once, already charged one durability point, while its
        // arrival is still pending.
        assertEquals(1, p.getInventory().getItem(0).getDamageValue());
        assertEquals(msg("recalling"), last());
        host.tick(1);
        assertTrue(ground.isRemoved());
        // Once the sword is held, the recall text leaves the screen.
        assertFalse(has(host.renderScreen(0, 0), "Recall Sword"));
        host.mc.setScreen(null);

        host.command(p, "/belrafen unlock flight");
        // Waits out the 15-tick arrival of the first recall before starting the next.
        host.tick(15);
        drop(-4.5);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        // The flight key starts a second recall because the sword is not held.
        assertEquals(2, count("recalling"));
        assertEquals(2, p.getInventory().getItem(0).getDamageValue());
        host.tick(14);
        // Flight waits for the sword: it is not flying after 14 ticks, and on the 15th the player
        // takes off.
        assertFalse(p.getAbilities().flying, "the sword is still on its way");
        host.tick(1);
        assertTrue(p.getAbilities().flying);
        assertTrue(ClientFlyingState.isFlying(p.getUUID()));
    }

    @Test
    void recallTakesTheNearestDropThenAnotherPlayerThenANearbyChest() {
        ItemStack sword = attuned();
        host.command(p, "/belrafen unlock flight");
        ServerPlayer other = host.join("Holder", false);
        host.command(other, "/belrafen unlock realm");
        ItemStack own = host.give(other, Items.GOLDEN_SWORD);
        NetworkRegistry.deliver(true, new AttuneSwordC2S(0), other);
        // The other player's slot 3 holds a copy next to their own attuned golden sword in slot 0.
        other.getInventory().setItem(3, sword.copy());
        ChestBlockEntity chest = chest(40, -20, sword.copy());
        ChestBlockEntity far = chest(70, 0, sword.copy());
        ItemEntity away = new ItemEntity(level, 30.5, 64, 0.5, sword.copy());
        level.addFreshEntity(away);
        // The near drop at x 3.5 must win over the one at x 30.5.
        ItemEntity near = drop(3.5);

        recall();
        assertTrue(near.getItem().isEmpty());
        assertFalse(away.getItem().isEmpty());
        // With the far drop gone, the next recall must choose the other player over the chest.
        away.discard();
        host.tick(15);

        // Emptying slot 0 each time makes the next recall search elsewhere, as if the returned
        // sword had gone.
        p.getInventory().setItem(0, ItemStack.EMPTY);
        recall();
        assertTrue(other.getInventory().getItem(3).isEmpty());
        assertFalse(chest.getItem(0).isEmpty());
        host.tick(15);

        p.getInventory().setItem(0, ItemStack.EMPTY);
        recall();
        assertTrue(chest.getItem(0).isEmpty());
        assertEquals(3, count("recalling"));
        // Every copy was made at damage 0 before any recall, so the copy that came back has damage
        // 1.
        assertEquals(1, p.getInventory().getItem(0).getDamageValue());
        host.tick(15);

        p.getInventory().setItem(0, ItemStack.EMPTY);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        // The chest at (40, -20) lies in chunk (2, -2), which was in reach. The one at x 70 lies
        // in chunk 4.
        assertFalse(far.getItem(0).isEmpty(), "a chest over 3 chunks away is out of reach");
        assertEquals(msg("no_attuned"), last());
        assertSame(own, other.getInventory().getItem(0), "another player's own attuned sword stays theirs");
        assertFalse(own.isEmpty());
    }

    @Test
    void recallIsRefusedWhenItWouldUseTheLastDurabilityPoint() {
        ItemStack sword = attuned();
        int max = sword.getMaxDamage();
        // Leaving two points lets one recall succeed, which takes the damage to max - 1. That
        // leaves one point, so the next recall is refused.
        sword.setDamageValue(max - 2);
        ItemEntity ground = drop(2.5);
        recall();
        assertEquals(max - 1, p.getInventory().getItem(0).getDamageValue(), "two points left: recalled");
        host.tick(15);

        ground = drop(2.5);
        recall();
        assertEquals(msg("recall_durability"), last(), "one point left: refused");
        assertFalse(ground.getItem().isEmpty());
        assertTrue(p.getInventory().getItem(0).isEmpty());

        ground.discard();
        ServerPlayer other = host.join("Holder", false);
        // The refused stack moves into another player's inventory to check that a refusal leaves a
        // held copy where it is.
        other.getInventory().setItem(2, ground.getItem());
        recall();
        assertFalse(other.getInventory().getItem(2).isEmpty(), "a refusal leaves it held");
        other.getInventory().setItem(2, ItemStack.EMPTY);
        ChestBlockEntity chest = chest(8, 8, ground.getItem());
        recall();
        assertFalse(chest.getItem(0).isEmpty(), "a refusal leaves it in the chest");
        host.command(p, "/belrafen unlock flight");
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        assertEquals(msg("recall_durability"), last(), "C says why, and only that");
        // Four refusals: from the ground, from the other player, from the chest and from the C
        // key. None of them falls back to "no_attuned".
        assertEquals(4, count("recall_durability"));
        assertEquals(0, count("no_attuned"));
    }

    @Test
    void aSecondRecallWhilePendingDoesNothingAndTheModelStaysHidden() {
        attuned();
        drop(2.5);
        recall();
        host.tick(5);
        // While the recall is pending, the returned stack has no model data.
        assertNull(p.getInventory().getItem(0).get(DataComponents.CUSTOM_MODEL_DATA), "hidden while pending");
        host.press(YujianClientSetup.OPEN_REALM);
        GuiGraphicsExtractor g = host.renderScreen(0, 0);
        assertEquals(Items.IRON_SWORD, g.items.get(0).stack().getItem(), "the screen names the sword on its way");
        assertTrue(has(g, Component.translatable("gui.belrafen.outside",
                new ItemStack(Items.IRON_SWORD).getHoverName()).getString()));
        host.mc.setScreen(null);

        ItemEntity again = drop(2.5);
        // A second recall during the pending one is ignored: the drop stays and "recalling" is
        // counted only once.
        recall();
        assertFalse(again.getItem().isEmpty());
        assertEquals(1, count("recalling"));

        // 5 + 10 = 15 ticks after the first recall, it has arrived, so recall is allowed again.
        host.tick(10);
        recall();
        assertTrue(again.getItem().isEmpty(), "once arrived, recall works again");
        host.tick(15);
        // After this recall arrives, the sword shows the sheathed form 5 again.
        assertEquals(5f, p.getInventory().getItem(0).get(DataComponents.CUSTOM_MODEL_DATA).floats().get(0));
    }
}
