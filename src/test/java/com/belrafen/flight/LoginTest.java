/*
 * Checks what survives a logout and rejoin: the drawn mark, the lightning toggle even when the
 * sword sits in a chest, the end of super mode and its cinematics, and dropping the draw when its
 * saved unlock is gone. It also checks which client flight state a respawn clone resets and which
 * a logout clears. Each test starts from ready(), which leaves the player with realm, flight and
 * draw unlocked and an attuned iron sword in slot 0.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.network.AttuneSwordC2S;
import com.belrafen.flight.network.ToggleLightningC2S;
import com.belrafen.flight.network.YuekongSuperC2S;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import standin.Host;

class LoginTest {
    final Host host = new Host();

    /** Realm, flight and draw unlocked; an iron sword in slot 0, attuned. */
    ServerPlayer ready(String name) {
        ServerPlayer p = host.join(name, true);
        for (String s : List.of("realm", "flight", "draw")) host.command(p, "/belrafen unlock " + s);
        host.give(p, Items.IRON_SWORD);
        // Attunes by slot index; form() reads the sword back from that same slot 0.
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        return p;
    }

    static float form(ServerPlayer p) {
        // Reads the first model-data float, which gives 2 while drawn and 5 once sheathed in these
        // tests. It throws if slot 0 has no custom model data, since get returns null.
        return p.getInventory().getItem(0).get(DataComponents.CUSTOM_MODEL_DATA).floats().get(0);
    }

    @Test
    void drawnPlayerWithLightningLogsOutAndIn() {
        ServerPlayer p = ready("Lin");
        host.command(p, "/belrafen unlock draw lightning");
        // Using the item draws the sword before the logout.
        host.useItem(p);
        host.logout(p);
        ServerPlayer back = host.rejoin(p, true);
        assertTrue(ClientFlyingState.isDrawn(back.getUUID()));
        assertTrue(ClientFlyingState.isLightningEnabled());
        // One server tick lets the rejoined player's form be applied before it is read.
        host.tick(1);
        assertEquals(2f, form(back)); // the server keeps the drawn mark: it holds the player drawn
    }

    @Test
    void lightningComesBackOnWithTheSwordInAChest() {
        ServerPlayer p = ready("Box");
        host.command(p, "/belrafen unlock draw lightning");
        ChestBlockEntity chest = new ChestBlockEntity(new BlockPos(2, 64, 0));
        // The same stack object moves into the chest and slot 0 is emptied, so the sword is off
        // the player at logout. Lightning must still come back enabled, and the toggle must then
        // answer "off" instead of being refused.
        chest.setItem(0, p.getInventory().getItem(0));
        p.getInventory().setItem(0, ItemStack.EMPTY);
        p.level().setBlockEntity(chest);
        host.logout(p);
        host.rejoin(p, true);
        assertTrue(ClientFlyingState.isLightningEnabled());
        ClientPacketDistributor.sendToServer(new ToggleLightningC2S());
        List<String> chat = host.chat();
        assertEquals(Component.translatable("message.belrafen.lightning_off").getString(), chat.get(chat.size() - 1));
    }

    @Test
    void superModeAndCinematicsEndAtLogout() {
        ServerPlayer p = ready("Sup");
        host.command(p, "/belrafen unlock flight void"); // with "unlock flight": both cinematics run
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        ClientPacketDistributor.sendToServer(new YuekongSuperC2S(true));
        host.tick(1);
        // Sampled after one tick so that the super multiplier is already applied.
        float superSpeed = p.getAbilities().getFlyingSpeed();
        host.logout(p);
        ServerPlayer back = host.rejoin(p, true);
        ServerLevel level = back.level();
        // Clearing first means only particles spawned after the rejoin count; two quiet ticks show
        // neither cinematic carried over.
        level.particles.clear();
        host.tick(2);
        assertEquals(List.of(), level.particles);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        host.tick(1);
        // If the base speed is b, super gives 36b and plain flight gives 1.5b, and 36b / 24 =
        // 1.5b.
        assertEquals(superSpeed / 24, back.getAbilities().getFlyingSpeed(), 1e-6); // x1.5, not super's x36
    }

    @Test
    void drawNotRestoredOnceDrawIsLocked() {
        ServerPlayer p = ready("Rel");
        host.useItem(p);
        host.logout(p);
        // While away, the saved data loses the draw unlock.
        CompoundTag data = p.getPersistentData();
        // Both the top-level key and the copy under PlayerPersisted are cleared, so the rejoin
        // cannot recover the unlock from either one.
        data.putBoolean("belrafen_draw_unlocked", false);
        data.getCompoundOrEmpty("PlayerPersisted").putBoolean("belrafen_draw_unlocked", false);
        ServerPlayer back = host.rejoin(p, true);
        assertFalse(ClientFlyingState.isDrawn(back.getUUID()));
        host.tick(1);
        // 5 is the sheathed form; a kept draw would have given 2.
        assertEquals(5f, form(back));
    }

    @Test
    void respawnDropsOnlyTickDataAndLogoutClearsClient() {
        ServerPlayer p = ready("Cli");
        UUID id = p.getUUID();
        // The ender unlock is what leaves huiying enabled, as checked further down.
        host.command(p, "/belrafen unlock draw ender");
        // A zombie two blocks away gives the drawn sword a target, so a strike is recorded for
        // index 0.
        host.spawn(new Zombie(p.level()), p.level(), 2, 64, 0.5);
        host.useItem(p);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        host.tick(1);
        assertNotNull(ClientFlyingState.getStrike(id, 0));
        assertNotEquals(Long.MIN_VALUE, ClientFlyingState.getFlightStart(id));
        assertNotEquals(Long.MIN_VALUE, ClientFlyingState.getDrawStart(id));
        // The clone event resets the per-tick data: the strike is cleared and both start times
        // return to the Long.MIN_VALUE sentinel. The flying, drawn and huiying flags stay set.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone());
        assertNull(ClientFlyingState.getStrike(id, 0));
        assertEquals(Long.MIN_VALUE, ClientFlyingState.getFlightStart(id));
        assertEquals(Long.MIN_VALUE, ClientFlyingState.getDrawStart(id));
        assertTrue(ClientFlyingState.isFlying(id) && ClientFlyingState.isDrawn(id));
        assertTrue(ClientFlyingState.isHuiyingEnabled());
        // Logout, unlike the clone, clears the flags and the huiying unlock too.
        host.logout(p);
        assertFalse(ClientFlyingState.isFlying(id) || ClientFlyingState.isDrawn(id));
        assertFalse(ClientFlyingState.isHuiyingUnlocked() || ClientFlyingState.isHuiyingEnabled());
    }
}
