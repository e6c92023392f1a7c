/*
 * Tests sword flight through one player, Flyer, that the fields create in a fresh Host for each
 * test instance. Helpers unlock branches by command, attune a given sword by finding its inventory
 * slot and sending the attune payload, fake a fall with a one-tick airborne climb and return, and
 * press the flight key. speed() and form() read the ability flying speed and the sword's first
 * custom model data float. Tests then check chat text, abilities, client flying state, persisted
 * flags, effects and particles after each step.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.network.AttuneSwordC2S;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Issue 5: sword flight on and off, the 100-block fall awakening, and flight upkeep. */
class FlightTest {
    private final Host host = new Host();
    /**
     * Field initialisers run in order, so host exists before p joins and p before its level is
     * read.
     */
    private final ServerPlayer p = host.join("Flyer", true);
    private final ServerLevel level = p.level();

    private static String msg(String key, Object... args) {
        return Component.translatable("message.belrafen." + key, args).getString();
    }

    private String lastChat() {
        List<String> chat = host.chat();
        // An empty string when chat has no lines, instead of an index error.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    /** Gives the sword and attunes it through the payload, as the realm screen does. */
    private ItemStack attune(Item item) {
        ItemStack sword = host.give(p, item);
        int slot = 0;
        while (p.getInventory().getItem(slot) != sword) slot++;
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(slot));
        return sword;
    }

    /** Airborne at 64 + blocks for a server tick, then back down to 64, still in the air. */
    private void fall(double blocks) {
        p.setOnGround(false);
        p.teleportTo(0.5, 64 + blocks, 0.5);
        host.tick(1);
        // One tick at the peak records the height; the return to 64 without landing leaves the
        // drop to be measured.
        p.setPos(0.5, 64, 0.5);
        host.tick(1);
    }

    private void unlock(String what) {
        host.command(p, "/belrafen unlock " + what);
    }

    private void pressC() {
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
    }

    private float speed() {
        return p.getAbilities().getFlyingSpeed();
    }

    private static float form(ItemStack sword) {
        return sword.get(DataComponents.CUSTOM_MODEL_DATA).floats().get(0);
    }

    @Test
    void fallAwakensFlightThenCTogglesItOnAndOff() {
        unlock("realm");
        ItemStack sword = attune(Items.IRON_SWORD);
        // A 100-block drop awakens flight on the next key press.
        fall(100);
        pressC();

        assertTrue(host.chat().contains(msg("awakened")));
        assertEquals(msg("on"), lastChat());
        assertTrue(p.getAbilities().mayfly && p.getAbilities().flying);
        // Iron gives 0.01935, 1.5 times the wooden sword's 0.0129.
        assertEquals(0.01935f, speed(), 1e-6);
        assertTrue(ClientFlyingState.isFlying(p.getUUID()));
        // The sword shows form 1 while flying and form 5 after landing.
        assertEquals(1f, form(sword));

        var persisted = p.getPersistentData().getCompoundOrEmpty("PlayerPersisted");
        assertTrue(persisted.getBooleanOr("belrafen_flight_unlocked", false));
        // Both the belrafen and the swordflight keys are set in PlayerPersisted.
        assertTrue(persisted.getBooleanOr("swordflight_unlocked", false));
        assertTrue(p.getAdvancements().isDone(Identifier.fromNamespaceAndPath("belrafen", "awaken")));
        int before = level.particles.size();
        host.tick(1);
        assertTrue(level.particles.size() > before, "the awaken cinematic plays");

        pressC();
        assertEquals(msg("off"), lastChat());
        assertFalse(p.getAbilities().mayfly || p.getAbilities().flying);
        // 0.05 is the game's default flying speed, restored when flight ends.
        assertEquals(0.05f, speed());
        assertEquals(80, p.getEffect(MobEffects.SLOW_FALLING).getDuration());
        assertFalse(ClientFlyingState.isFlying(p.getUUID()));
        assertEquals(5f, form(sword));
    }

    @Test
    void lockedRealmSaysLocked() {
        pressC();
        assertEquals(msg("locked"), lastChat());
        assertFalse(p.getAbilities().flying);
    }

    @Test
    void flightLockedShowsTheLargerOfPeakDropAndFallDistance() {
        unlock("realm");
        attune(Items.IRON_SWORD);
        fall(40);
        pressC();
        // The message shows the larger of the recorded drop and fallDistance: 40 from fall(40),
        // then 99 once fallDistance is raised above it.
        assertEquals(msg("flight_locked", "40"), lastChat());

        p.fallDistance = 99;
        pressC();
        assertEquals(msg("flight_locked", "99"), lastChat());
        assertFalse(p.getAbilities().flying);

        // Landing clears the tracked drop, so both sources read 0.
        p.setOnGround(true);
        p.fallDistance = 0;
        host.tick(1);
        pressC();
        assertEquals(msg("flight_locked", "0"), lastChat(), "landing ends the tracked fall");
    }

    @Test
    void noAttunedSwordSaysSo() {
        unlock("realm");
        unlock("flight");
        host.give(p, Items.IRON_SWORD);
        pressC();
        assertEquals(msg("no_attuned"), lastChat());
        assertFalse(p.getAbilities().flying);
    }

    @Test
    void upkeepRestoresAbilitiesPushesForwardAndEndsWithoutTheSwordOrOnDeath() {
        unlock("realm");
        unlock("flight");
        ItemStack sword = attune(Items.IRON_SWORD);
        p.setOnGround(false);
        pressC();

        // Turn flight off, reset the speed, add fall distance and push forward input, then let
        // upkeep restore them.
        p.getAbilities().flying = false;
        p.getAbilities().setFlyingSpeed(0.05f);
        p.fallDistance = 12;
        p.zza = 1;
        int particles = level.particles.size();
        host.tick(2);
        assertTrue(p.getAbilities().flying);
        assertEquals(0.01935f, speed(), 1e-6);
        assertEquals(0, p.fallDistance);
        assertTrue(p.getDeltaMovement().z > 0, "forward push along the look");
        assertTrue(level.particles.subList(particles, level.particles.size()).stream()
                .anyMatch(s -> s.particle() == ParticleTypes.END_ROD));

        p.setDeltaMovement(Vec3.ZERO);
        p.setSprinting(true);
        host.tick(1);
        p.setSprinting(false);
        p.setShiftKeyDown(true);
        host.tick(1);
        // Neither sprinting nor sneaking adds a forward push.
        assertEquals(0, p.getDeltaMovement().z, "no push while sprinting or sneaking");
        p.setShiftKeyDown(false);
        p.setDeltaMovement(new Vec3(0, 0, 0.33));
        host.tick(1);
        // 0.33 is above 0.216 × 1.5 = 0.324, so no push is added.
        assertEquals(0.33, p.getDeltaMovement().z, 1e-9, "no push over the walk cap (0.216 x 1.5)");

        // Clearing slot 0 removes the attuned sword; the next tick ends flight with slow falling.
        p.getInventory().setItem(0, ItemStack.EMPTY);
        host.tick(1);
        assertFalse(p.getAbilities().flying);
        assertFalse(ClientFlyingState.isFlying(p.getUUID()));
        assertTrue(p.hasEffect(MobEffects.SLOW_FALLING));

        p.getInventory().setItem(0, sword);
        pressC();
        assertTrue(ClientFlyingState.isFlying(p.getUUID()));
        p.hurt(p.damageSources().lava(), 100);
        // Death from lava ends flight on the next tick.
        host.tick(1);
        assertFalse(p.getAbilities().flying);
        assertFalse(ClientFlyingState.isFlying(p.getUUID()));
    }

    @Test
    void speedFollowsTheSwordTierAndYuekong() {
        unlock("realm");
        unlock("flight");
        attune(Items.WOODEN_SWORD);
        // A wooden sword gives 0.0129, half the netherite speed.
        pressC();
        assertEquals(0.0129f, speed(), 1e-6);
        pressC();

        attune(Items.NETHERITE_SWORD);
        pressC();
        assertEquals(0.0258f, speed(), 1e-6);

        // Yuekong raises netherite from 0.0258 to 0.0387, 1.5 times as much, but only at the next
        // tick's upkeep.
        unlock("flight void");
        assertEquals(0.0258f, speed(), 1e-6);
        host.tick(1);
        assertEquals(0.0387f, speed(), 1e-6);
    }
}
