/*
 * Exercises the elemental awakenings end to end through a Host that runs server, client and chat
 * together. Most tests build a player with player(), which unlocks the realm and then flight or
 * draw by command, attunes the sword in slot 0 over the network and starts flying or drawing. Each
 * test then deals damage through hurt() and checks the persistent unlock flag, the synced client
 * state, the sigil on the item activation overlay and chat. The death save, the realm screen
 * toggles and the isolation of other players' awakenings get their own tests. JUnit creates a
 * fresh instance, and so a fresh Host, for every test.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.flight.BelraFenManager;
import com.belrafen.flight.network.AttuneSwordC2S;
import com.belrafen.flight.network.ToggleDrawPayload;
import com.belrafen.flight.registry.ModItems;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

class AwakeningsTest {
    /**
     * A new Host per test instance, so chat and players start empty in each test.
     */
    final Host host = new Host();

    List<String> chat() {
        return host.chat();
    }

    /**
     * Resolves a message.belrafen key to the text the player sees, so tests compare against the
     * same string the mod sends; msg("fire_unlocked") looks up message.belrafen.fire_unlocked.
     */
    static String msg(String key) {
        return Component.translatable("message.belrafen." + key).getString();
    }

    /** A player with an attuned iron sword: drawn, or riding it when {@code fly}. */
    ServerPlayer player(String name, boolean fly) {
        ServerPlayer p = host.join(name, true);
        // The realm is unlocked first because a locked realm blocks both flight and draw.
        host.command(p, "/belrafen unlock realm");
        host.command(p, fly ? "/belrafen unlock flight" : "/belrafen unlock draw");
        host.give(p, Items.IRON_SWORD);
        // Slot 0 is expected to hold the sword just given.
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        // Flight starts through the client key binding, draw by sending the toggle payload
        // directly.
        if (fly) host.press(YujianClientSetup.TOGGLE_FLIGHT);
        else ClientPacketDistributor.sendToServer(new ToggleDrawPayload());
        // Fails at setup if the synced client state was not reached, so later failures point at
        // the awakening itself.
        assertTrue(fly ? ClientFlyingState.isFlying(p.getUUID()) : ClientFlyingState.isDrawn(p.getUUID()));
        return p;
    }

    static void hurt(ServerPlayer p, DamageSource source, float amount) {
        // Clearing the hurt cooldown lets back-to-back hits in one test register instead of being
        // absorbed.
        p.invulnerableTime = 0;
        p.hurt(source, amount);
    }

    static boolean flag(ServerPlayer p, String element) {
        // A missing flag reads as false; flag(p, "fire") reads belrafen_fire_unlocked.
        return p.getPersistentData().getBooleanOr("belrafen_" + element + "_unlocked", false);
    }

    /** The sigil the client's item activation overlay shows (then cleared). */
    Item overlay() {
        Item shown = host.mc.gameRenderer.itemActivationItem.getItem();
        // Clearing after the read means a later call in the same test sees only a newly shown
        // sigil.
        host.mc.gameRenderer.itemActivationItem = ItemStack.EMPTY;
        return shown;
    }

    @Test
    void drawnPlayerStruckByLightningHighUpAwakensLightning() {
        ServerPlayer p = player("Steve", false);
        // Height 210 counts as high up; lightningAwakened gets the same result at 200.
        p.teleportTo(0.5, 210, 0.5);
        hurt(p, p.damageSources().lightningBolt(), 5);
        assertTrue(flag(p, "lightning"));
        // A 5-damage bolt leaves full health, so the awakening heals rather than only cancelling
        // the hit.
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertTrue(ClientFlyingState.isLightningUnlocked() && ClientFlyingState.isLightningEnabled());
        assertEquals(ModItems.LIGHTNING_SIGIL.get(), overlay());
    }

    @Test
    void fireNeedsLavaInTheNether() {
        ServerPlayer a = player("A", false);
        // The lava state is set by hand; player A stays in the overworld as the control case.
        a.inLava = true;
        hurt(a, a.damageSources().lava(), 100);
        assertFalse(a.isAlive());
        // The same 100 lava damage outside the Nether kills and grants nothing, so the dimension
        // decides.
        assertFalse(flag(a, "fire"));

        ServerPlayer p = player("Steve", false);
        host.changeLevel(p, host.server.getLevel(Level.NETHER));
        p.inLava = true;
        hurt(p, p.damageSources().lava(), 100);
        assertTrue(p.isAlive());
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertTrue(p.hasEffect(MobEffects.FIRE_RESISTANCE));
        assertTrue(flag(p, "fire"));
        assertTrue(ClientFlyingState.isFireUnlocked() && ClientFlyingState.isFireEnabled());
        assertEquals(ModItems.FIRE_SIGIL.get(), overlay());
        assertTrue(chat().contains(msg("fire_unlocked")));
    }

    @Test
    void huiyingNeedsOwnPearlOnAnEndCrystalInTheEnd() {
        ServerPlayer p = player("Steve", false);
        // The earlier 10 damage makes the later full-health check prove that the awakening heals.
        hurt(p, p.damageSources().generic(), 10);
        // In the overworld the same pearl-on-crystal impact does not awaken.
        assertFalse(pearlOnCrystal(p));
        host.changeLevel(p, host.server.getLevel(Level.END));
        assertTrue(pearlOnCrystal(p));
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertTrue(ClientFlyingState.isHuiyingUnlocked() && ClientFlyingState.isHuiyingEnabled());
        assertEquals(ModItems.HUIYING_SIGIL.get(), overlay());
        // Lethal damage right after the awakening is survived through the death save.
        hurt(p, p.damageSources().generic(), 100);
        assertTrue(p.isAlive(), "the death save");
        assertTrue(chat().contains(msg("awaken_saved")));
    }

    boolean pearlOnCrystal(ServerPlayer p) {
        ServerLevel level = p.level();
        // The pearl and the crystal sit at the same spot, and the impact event is posted directly
        // instead of waiting for the pearl to fly.
        ThrownEnderpearl pearl = host.spawn(new ThrownEnderpearl(level), level, 3, 64, 0);
        pearl.setOwner(p);
        EndCrystal crystal = host.spawn(new EndCrystal(level), level, 3, 64, 0);
        NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(pearl, new EntityHitResult(crystal)));
        return flag(p, "huiying");
    }

    @Test
    void flyingAwakeningsSaveTheRiderFromTheirDeath() {
        // Two players who never unlock or fly take the same lethal damage, to show that these
        // awakenings need a rider.
        ServerPlayer w1 = host.join("W1", false), w2 = host.join("W2", false);
        hurt(w1, w1.damageSources().sonicBoom(null), 100);
        hurt(w2, w2.damageSources().fellOutOfWorld(), 100);
        // All four must be false: both die and neither gains its flag.
        assertFalse(w1.isAlive() || w2.isAlive() || flag(w1, "youyu") || flag(w2, "yuekong"), "not flying");

        ServerPlayer p = player("Youyu", true);
        hurt(p, p.damageSources().sonicBoom(null), 100);
        assertTrue(p.isAlive() && flag(p, "youyu") && ClientFlyingState.isYouyuUnlocked());
        assertTrue(p.hasEffect(MobEffects.RESISTANCE));
        assertEquals(ModItems.YOUYU_SIGIL.get(), overlay());

        ServerPlayer dry = player("Dry", true);
        dry.inWater = true;
        hurt(dry, dry.damageSources().drown(), 100);
        // Drowning while flying is lethal without a Heart of the Sea held.
        assertFalse(dry.isAlive() || flag(dry, "cangyong"), "no Heart of the Sea in hand");

        ServerPlayer c = player("Cangyong", true);
        c.inWater = true;
        // The Heart of the Sea counts from the off hand.
        c.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.HEART_OF_THE_SEA));
        hurt(c, c.damageSources().drown(), 100);
        assertTrue(c.isAlive() && flag(c, "cangyong") && ClientFlyingState.isCangyongUnlocked());
        assertTrue(c.hasEffect(MobEffects.WATER_BREATHING));
        assertEquals(ModItems.CANGYONG_SIGIL.get(), overlay());

        ServerPlayer y = player("Yuekong", true);
        // Below the world floor, where the void damage applies.
        y.teleportTo(0.5, -70, 0.5);
        hurt(y, y.damageSources().fellOutOfWorld(), 100);
        assertTrue(y.isAlive() && flag(y, "yuekong") && ClientFlyingState.isYuekongUnlocked());
        // The exact Y shows Yuekong lifts the rider to 8 blocks above the level's maximum height.
        assertEquals(y.level().getMaxY() + 8, y.getY());
        assertTrue(y.hasEffect(MobEffects.SLOW_FALLING));
        assertEquals(ModItems.YUEKONG_SIGIL.get(), overlay());
    }

    @Test
    void theDeathSaveLastsHundredTicksAndOnlyOnce() {
        ServerPlayer late = lightningAwakened("Late");
        // 101 ticks is one past the save window, so the lethal hit kills and no saved message
        // appears.
        host.tick(101);
        hurt(late, late.damageSources().generic(), 100);
        assertFalse(late.isAlive());
        assertFalse(chat().contains(msg("awaken_saved")));

        ServerPlayer p = lightningAwakened("Steve");
        // At exactly 100 ticks the save still applies; the filter proves the saved message appears
        // once.
        host.tick(100);
        hurt(p, p.damageSources().generic(), 100);
        assertTrue(p.isAlive());
        assertEquals(p.getMaxHealth(), p.getHealth());
        assertEquals(List.of(msg("awaken_saved")), chat().stream().filter(msg("awaken_saved")::equals).toList());
        // A second lethal hit kills: the save is spent after one use.
        hurt(p, p.damageSources().generic(), 100);
        assertFalse(p.isAlive());
    }

    ServerPlayer lightningAwakened(String name) {
        ServerPlayer p = player(name, false);
        p.teleportTo(0.5, 200, 0.5);
        hurt(p, p.damageSources().lightningBolt(), 5);
        assertTrue(flag(p, "lightning"));
        return p;
    }

    @Test
    void realmScreenTogglesAreLockedThenSwitchOffAndOn() {
        ServerPlayer p = host.join("Steve", true);
        host.command(p, "/belrafen unlock realm");
        host.press(YujianClientSetup.OPEN_REALM);
        // names are the command arguments and elements the message and flag keys; the ender
        // command maps to huiying messages.
        String[] names = {"lightning", "fire", "ender"};
        String[] elements = {"lightning", "fire", "huiying"};
        // The enabled frame colour of each element, compared exactly.
        int[] on = {0xFFFFD54A, 0xFFFFB54A, 0xFFFFD54A};
        for (int i = 0; i < 3; i++) {
            // Icons are 24 pixels apart, so i = 0, 1, 2 gives y = 56, 80, 104 at x = 24.
            int x = 24, y = 56 + 24 * i; // the icons stack left of the grid
            String e = elements[i];
            // Clicking a locked icon only prints its locked message; the frame keeps the locked
            // colour.
            host.click(x, y);
            assertEquals(msg(e + "_locked"), last());
            assertEquals(0xFF222E3A, border(x, y));
            // The unlock enables the element at once, so the frame turns to the on colour without
            // a click.
            host.command(p, "/belrafen unlock draw " + names[i]);
            assertEquals(on[i], border(x, y), e + " on after its awakening");
            // The first click after unlocking switches the element off, the second back on.
            host.click(x, y);
            assertEquals(msg(e + "_off"), last());
            assertEquals(0xFF3A4A5A, border(x, y));
            host.click(x, y);
            assertEquals(msg(e + "_on"), last());
            assertEquals(on[i], border(x, y));
        }
        assertTrue(ClientFlyingState.isLightningEnabled() && ClientFlyingState.isFireEnabled()
                && ClientFlyingState.isHuiyingEnabled());
        // The enabled state is also kept server-side in the player's persistent data.
        assertTrue(p.getPersistentData().getBooleanOr("belrafen_fire_enabled", false));
    }

    @Test
    void anotherPlayersAwakeningTogglesAndResetsLeaveThisClientAlone() {
        ServerPlayer a = host.join("A", true);
        host.command(a, "/belrafen unlock draw lightning");
        ServerPlayer b = host.join("B", false);
        host.command(b, "/belrafen unlock draw lightning");
        // B's lightning is toggled directly on the server.
        BelraFenManager.handleLightningToggle(b);
        host.command(b, "/belrafen reset draw lightning");
        // Only A's awakening may reach this client; B's unlock, toggle and reset must leave it as
        // A set it.
        assertTrue(ClientFlyingState.isLightningUnlocked() && ClientFlyingState.isLightningEnabled());
    }

    String last() {
        List<String> c = chat();
        // Throws when chat is empty.
        return c.get(c.size() - 1);
    }

    /** The colour of the 20x20 frame the realm screen draws around the icon at (x, y). */
    int border(int x, int y) {
        // Renders the open screen so its recorded outlines can be searched.
        GuiGraphicsExtractor g = host.renderScreen(0, 0);
        // Matches the outline whose top-left is 10 pixels up and left of the icon and whose right
        // edge is 10 to the right, a 20-pixel frame centred on (x, y); orElseThrow fails the test
        // when no such frame is drawn.
        return g.outlines.stream().filter(r -> r.x1() == x - 10 && r.y1() == y - 10 && r.x2() == x + 10)
                .findFirst().orElseThrow().color();
    }
}
