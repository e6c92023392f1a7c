/*
 * Runs the /belrafen command tree through the server dispatcher and checks its effects on
 * persistent flags, synced client state, abilities, the sword's model data and chat. Each test
 * builds its own Host. Helpers record the chat size before a command so since() yields only the
 * lines it added, and flags() reads one key both at the top of the persistent data and in the
 * PlayerPersisted compound. The fx test samples particles tick by tick to prove a cinematic stops
 * after its last frame.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.network.AttuneSwordC2S;
import com.belrafen.flight.network.ToggleDrawPayload;
import com.belrafen.flight.registry.ModItems;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

class CommandsTest {
    @Test
    void unlockThenResetDrawLightning() {
        Host host = new Host();
        ServerPlayer p = host.join("Thunder", true);
        // Chat lines from joining are skipped by starting since() here.
        int seen = host.chat().size();
        host.command(p, "/belrafen unlock draw lightning");
        assertEquals(List.of(true, true), flags(p, "belrafen_lightning_unlocked"));
        assertTrue(ClientFlyingState.isLightningUnlocked() && ClientFlyingState.isLightningEnabled());
        // The sigil shown on the client overlay is the registered lightning sigil item itself.
        assertSame(ModItems.LIGHTNING_SIGIL.get(), host.mc.gameRenderer.itemActivationItem.getItem());

        host.command(p, "/belrafen reset draw lightning");
        assertEquals(List.of(false, false), flags(p, "belrafen_lightning_unlocked"));
        assertFalse(ClientFlyingState.isLightningUnlocked() || ClientFlyingState.isLightningEnabled());
        // Exactly two lines: the unlock message, then the reset message.
        assertEquals(List.of(tr("message.belrafen.lightning_unlocked"), tr("message.swordreset.lightning_done")),
                since(host, seen));
    }

    @Test
    void resetAllEndsFlightAndDraw() {
        Host host = new Host();
        ServerPlayer p = host.join("Rider", true);
        // Realm first, then flight and draw, which need it.
        for (String branch : List.of("realm", "flight", "draw")) host.command(p, "/belrafen unlock " + branch);
        ItemStack sword = host.give(p, Items.IRON_SWORD);
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        ClientPacketDistributor.sendToServer(new ToggleDrawPayload());
        assertTrue(p.getAbilities().flying);
        assertTrue(ClientFlyingState.isFlying(p.getUUID()) && ClientFlyingState.isDrawn(p.getUUID()));

        int seen = host.chat().size();
        host.command(p, "/belrafen reset all");
        assertFalse(p.getAbilities().flying || p.getAbilities().mayfly);
        assertFalse(ClientFlyingState.isFlying(p.getUUID()) || ClientFlyingState.isDrawn(p.getUUID()));
        // Reset puts the sword back to model data 5, the same form it takes when flight ends.
        assertEquals(List.of(5f), sword.get(DataComponents.CUSTOM_MODEL_DATA).floats());
        assertEquals(List.of(false, false), flags(p, "belrafen_unlocked"));
        assertEquals(List.of(false, false), flags(p, "belrafen_flight_unlocked"));
        // Reset all prints a single line.
        assertEquals(List.of(tr("message.swordreset.done")), since(host, seen));
    }

    @Test
    void aNonPlayerSourceIsRefusedAndUnlockAndResetNeedCommandRights() throws CommandSyntaxException {
        Host host = new Host();
        var dispatcher = host.server.getCommands().getDispatcher();
        // A source with no player is refused with a syntax exception; a player source runs and
        // returns 1.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("belrafen fx realm", new CommandSourceStack(null)));
        assertEquals(1, dispatcher.execute("belrafen fx realm", new CommandSourceStack(host.join("Op", false))));

        ServerPlayer p = host.join("Guest", true);
        host.command(p, "/belrafen unlock realm");
        // With commands off for everyone, the unlock and reset that follow are ignored: the realm
        // stays set from before and flight never gets set.
        host.server.getPlayerList().setAllowCommandsForAllPlayers(false);
        host.command(p, "/belrafen unlock flight");
        host.command(p, "/belrafen reset all");
        assertEquals(List.of(true, true), flags(p, "belrafen_unlocked"));
        assertEquals(List.of(false, false), flags(p, "belrafen_flight_unlocked"));
        // fx still runs for this player with commands off.
        assertEquals(1, dispatcher.execute("belrafen fx realm", new CommandSourceStack(p)));
    }

    @Test
    void fxDrawLightningPlaysOverItsTicksEndsAndRestarts() {
        Host host = new Host();
        ServerPlayer p = host.join("Watcher", true);
        ServerLevel level = p.level();
        int seen = host.chat().size();
        host.command(p, "/belrafen fx draw lightning");
        assertEquals(List.of(tr("message.belrafen.fx_played")), since(host, seen));
        // Over 70 ticks the cinematic sends particles at its start and at its last burst, then
        // stops.
        assertEnds(particlesPerTick(host, level, 70));
        assertFalse(level.sounds.isEmpty());

        host.command(p, "/belrafen fx draw lightning");
        host.tick(30);
        // Starting again 30 ticks into a run plays a full run from the new start and still ends on
        // time.
        host.command(p, "/belrafen fx draw lightning");
        assertEnds(particlesPerTick(host, level, 70));
    }

    /** Frames t = 0..61 on the ticks after the start: t 0 and the last burst (t 60) send particles, then none. */
    private static void assertEnds(int[] perTick) {
        assertTrue(perTick[0] > 0 && perTick[60] > 0, java.util.Arrays.toString(perTick));
        // Every tick from index 62 on must add no particles; the message gives the 1-based tick.
        for (int i = 62; i < perTick.length; i++) assertEquals(0, perTick[i], "tick " + (i + 1));
    }

    private static int[] particlesPerTick(Host host, ServerLevel level, int ticks) {
        int[] counts = new int[ticks];
        for (int i = 0; i < ticks; i++) {
            // The level keeps a growing list of sent particles, so the difference per tick is that
            // tick's count.
            int before = level.particles.size();
            host.tick(1);
            counts[i] = level.particles.size() - before;
        }
        return counts;
    }

    private static List<Boolean> flags(ServerPlayer p, String tag) {
        CompoundTag data = p.getPersistentData();
        // First the top-level flag, then the copy under PlayerPersisted; a missing value reads as
        // false.
        return List.of(data.getBooleanOr(tag, false), data.getCompoundOrEmpty("PlayerPersisted").getBooleanOr(tag, false));
    }

    private static List<String> since(Host host, int seen) {
        List<String> chat = host.chat();
        // A view of the chat lines added after the first seen ones.
        return chat.subList(seen, chat.size());
    }

    private static String tr(String key) {
        return Component.translatable(key).getString();
    }
}
