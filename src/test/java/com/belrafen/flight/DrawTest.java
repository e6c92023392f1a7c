/*
 * Tests the drawn sword: once drawn, it strikes nearby hostile mobs on its own at a cadence set by
 * the held sword's attack speed, and awakened elements add more slots, lightning and fire. drawn()
 * uses realm() from RealmScreenTest with the draw unlock plus any extra commands, gives and
 * attunes an iron sword and draws it with a right click. hits() advances one tick at a time and
 * records each tick on which the target lost health, so timing and damage can be asserted
 * together. Each test builds its own Host.
 */
package com.belrafen.flight;

import static com.belrafen.flight.RealmScreenTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.network.AttuneSwordC2S;
import com.belrafen.flight.network.ToggleDrawPayload;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class DrawTest {
    /** Realm and draw unlocked, an attuned iron sword drawn. */
    static ServerPlayer drawn(Host h, String... cmds) {
        ServerPlayer p = realm(h, "/belrafen unlock draw");
        for (String c : cmds) h.command(p, c);
        h.give(p, Items.IRON_SWORD);
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        // The right click with the attuned sword draws it.
        h.useItem(p);
        assertTrue(ClientFlyingState.isDrawn(p.getUUID()));
        return p;
    }

    static <T extends LivingEntity> T near(Host h, T e, double dx) {
        // dx is the x offset from (0.5, 64, 0.5) in the overworld.
        return h.spawn(e, h.server.overworld(), 0.5 + dx, 64, 0.5);
    }

    static Zombie zombie(Host h, double dx) {
        return near(h, new Zombie(h.server.overworld()), dx);
    }

    static List<?> bolts(ServerLevel lv) {
        // Counts every lightning bolt entity, visual-only ones included.
        return lv.getAllEntities().stream().filter(e -> e instanceof LightningBolt).toList();
    }

    /** The ticks (from 1) that hurt e. */
    static List<Integer> hits(Host h, LivingEntity e, int ticks) {
        List<Integer> out = new ArrayList<>();
        for (int t = 1; t <= ticks; t++) {
            float before = e.getHealth();
            h.tick(1);
            // A tick counts as a hit only when health drops, so healing or zero-damage ticks are
            // ignored.
            if (e.getHealth() < before) out.add(t);
        }
        return out;
    }

    @Test
    void theDrawnSwordStrikesANearbyMonster() {
        Host h = new Host();
        ServerPlayer p = drawn(h);
        Zombie z = zombie(h, 3);
        // The first strike lands on tick 7; health goes from 20 to 17, so a strike deals 3.
        assertEquals(List.of(7), hits(h, z, 12));
        assertEquals(17.0F, z.getHealth());
        var strike = ClientFlyingState.getStrike(p.getUUID(), 0);
        assertEquals(z.getId(), strike.targetId());
        // The client records the strike on slot 0 with the zombie as target and a duration of 12.
        assertEquals(12, strike.duration());
    }

    @Test
    void rightClickMessagesEffectsAndShieldRule() {
        Host h = new Host();
        ServerPlayer p = h.join("Clicker", true);
        h.give(p, Items.IRON_SWORD);
        h.useItem(p);
        assertEquals(tr("message.belrafen.locked"), last(h));
        h.command(p, "/belrafen unlock realm");
        h.useItem(p);
        assertEquals(tr("message.belrafen.draw_locked"), last(h));
        h.command(p, "/belrafen unlock draw");
        ClientPacketDistributor.sendToServer(new ToggleDrawPayload());
        // Draw unlocked but no sword attuned yet.
        assertEquals(tr("message.belrafen.no_attuned"), last(h));

        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        p.getInventory().setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.SHIELD));
        ServerLevel lv = p.level();
        lv.particles.clear();
        h.useItem(p); // main hand passes, the shield hand toggles
        assertEquals(tr("message.belrafen.draw_on"), last(h));
        assertTrue(ClientFlyingState.isDrawn(p.getUUID()));
        // While drawn the sword carries model data 2.
        assertEquals(List.of(2f), p.getMainHandItem().get(DataComponents.CUSTOM_MODEL_DATA).floats());
        assertTrue(p.swinging);
        assertTrue(lv.sounds.stream().map(s -> s.sound()).toList()
                .containsAll(List.of(SoundEvents.PLAYER_ATTACK_SWEEP, SoundEvents.AMETHYST_BLOCK_CHIME)));
        // Drawing sends exactly 12 end rod particles.
        assertEquals(12, lv.particles.stream().filter(s -> s.particle() == ParticleTypes.END_ROD).count());

        // The off-hand click is cancelled and draws the sword back in.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.OFF_HAND)).isCanceled());
        assertEquals(tr("message.belrafen.draw_off"), last(h));
        assertFalse(ClientFlyingState.isDrawn(p.getUUID()));
    }

    @Test
    void onlyEnemiesAndAngryNeutralsInRangeAreStruck() {
        Host h = new Host();
        ServerPlayer p = drawn(h);
        // The zombie 8 blocks away is out of range and the wolf, though close, is neutral.
        Zombie far = zombie(h, 8);
        Wolf wolf = near(h, new Wolf(h.server.overworld()), 2);
        assertEquals(List.of(), hits(h, far, 30));
        // The wolf keeps its full 8 health while calm.
        assertEquals(8.0F, wolf.getHealth());
        assertNull(ClientFlyingState.getStrike(p.getUUID(), 0));
        // Anger makes the wolf a target, struck on tick 7 like a monster.
        wolf.setRemainingPersistentAngerTime(400);
        assertEquals(List.of(7), hits(h, wolf, 7));
        // The far zombie is never hit throughout.
        assertEquals(20.0F, far.getHealth());
    }

    @Test
    void cadenceFollowsAttackSpeedWith17TickFloor() {
        Host h = new Host();
        drawn(h);
        Zombie z = zombie(h, 3);
        assertEquals(List.of(7, 32), hits(h, z, 56)); // speed 1.6: every 25 ticks

        h = new Host();
        ServerPlayer p = drawn(h);
        // Replacing the sword's modifiers with one that adds 0 drops its attack-speed and damage
        // bonuses, leaving the player's base speed 4 and damage 1.
        var speed4 = new AttributeModifier(Identifier.withDefaultNamespace("t"), 0, AttributeModifier.Operation.ADD_VALUE);
        p.getMainHandItem().set(DataComponents.ATTRIBUTE_MODIFIERS,
                new ItemAttributeModifiers(List.of(new ItemAttributeModifiers.Entry(Attributes.ATTACK_SPEED, speed4))));
        z = zombie(h, 3);
        assertEquals(List.of(7, 24, 41), hits(h, z, 41)); // speed 4: 10 ticks, raised to 17
        assertEquals(17.0F, z.getHealth()); // damage 1 halves to 0.5, raised to 1
    }

    @Test
    void huiyingRunsThreeSlotsInTurn() {
        Host h = new Host();
        ServerPlayer p = drawn(h, "/belrafen unlock draw ender");
        Zombie z = zombie(h, 3);
        assertEquals(List.of(7, 15, 23, 31), hits(h, z, 31)); // 25 / 3 = 8 ticks apart
        // Each of the three slots targets the zombie; a fourth slot is not present.
        for (int i = 0; i < 3; i++) assertEquals(z.getId(), ClientFlyingState.getStrike(p.getUUID(), i).targetId());
        assertNull(ClientFlyingState.getStrike(p.getUUID(), 3));
    }

    @Test
    void lightningAndFireFollowThePlayersRandom() {
        Host h = new Host();
        ServerPlayer p = drawn(h, "/belrafen unlock draw lightning", "/belrafen unlock draw fire");
        ServerLevel lv = p.level();
        h.tick(70); // the awakening cinematics end
        Zombie z = zombie(h, 3);
        ArmorStand stand = near(h, new ArmorStand(lv), 4);
        // Bolts from earlier in the test are counted so the new one can be picked out by index.
        int bolts = bolts(lv).size();
        lv.sounds.clear();

        p.getRandom().setSeed(4104); // 0.097 < 0.2 bolt, 0.028 < 0.5 fire
        assertEquals(List.of(7), hits(h, z, 7));
        var bolt = (LightningBolt) bolts(lv).get(bolts);
        // The bolt is only visual; its damage comes from the strike itself, placed on the zombie.
        assertTrue(bolt.isVisualOnly());
        assertEquals(z.getX(), bolt.getX());
        assertEquals(12.0F, z.getHealth()); // 3 from the sword, 5 from the thunder
        // Fire sets the target burning for 80 ticks.
        assertEquals(80, z.getRemainingFireTicks());
        // The armour stand and the player together still hold 40 health, so the bolt hurt neither.
        assertEquals(40.0F, stand.getHealth() + p.getHealth());
        assertTrue(lv.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.LIGHTNING_BOLT_THUNDER));

        z.clearFire();
        p.getRandom().setSeed(0); // 0.731 and 0.831: neither
        // With neither roll passing, the next strike 25 ticks later deals only the sword's 3.
        assertEquals(List.of(25), hits(h, z, 25));
        assertEquals(9.0F, z.getHealth());
        assertEquals(0, z.getRemainingFireTicks());
        // No new bolt was added by that plain strike.
        assertEquals(bolts + 1, bolts(lv).size());
    }
}
