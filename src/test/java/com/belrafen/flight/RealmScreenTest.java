/*
 * Drives the realm screen through Host renders and clicks: listing and attuning swords, refusals
 * when locked or for a non-sword, stripping the mark from every other copy, element icons, the
 * draw and flight buttons, and the 20-tick refresh. Each helper first renders, then finds a widget
 * in what that render recorded (item draws, outlines, blits, texts or buttons) and clicks at its
 * coordinates. Positions therefore always come from the current layout.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.BelraFenScreen;
import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.network.AttuneSwordC2S;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor.Rect;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

class RealmScreenTest {
    /**
     * The outline colour of the attuned ring. rings() matches it exactly, so a change to the
     * screen's colour must be copied here.
     */
    static final int RING = 0xFFD9A441;

    static ServerPlayer realm(Host h, String... cmds) {
        ServerPlayer p = h.join("Sw", true);
        h.command(p, "/belrafen unlock realm");
        // Extra commands run in order, after the realm unlock.
        for (String c : cmds) h.command(p, c);
        return p;
    }

    static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    static String last(Host h) {
        return h.chat().get(h.chat().size() - 1);
    }

    static boolean attuned(ItemStack s) {
        var d = s.get(DataComponents.CUSTOM_DATA);
        // Missing custom data or a missing key both count as not attuned.
        return d != null && d.copyTag().getBooleanOr("belrafen_swordheart", false);
    }

    static int[] cell(Host h, ItemStack s) {
        // Matches by identity, not equality, so the screen must render the inventory's own stack
        // objects. orElseThrow fails when the stack is not shown.
        var i = h.renderScreen(0, 0).items.stream().filter(d -> d.stack() == s).findFirst().orElseThrow();
        return new int[] {i.x(), i.y()};
    }

    static List<Rect> rings(Host h) {
        return h.renderScreen(0, 0).outlines.stream().filter(r -> r.color() == RING).toList();
    }

    static void ringedAlone(Host h, ItemStack s) {
        int[] c = cell(h, s);
        // The ring is the 16-pixel cell grown by 3 on every side. A cell at (10, 20) gives (7, 17,
        // 29, 39). Comparing whole lists also requires that this is the only ring.
        assertEquals(List.of(new Rect(c[0] - 3, c[1] - 3, c[0] + 19, c[1] + 19, RING)), rings(h));
    }

    static void button(Host h, String key) {
        h.renderScreen(0, 0);
        // A button is found by its rendered label. After a toggle, the old label such as draw_off
        // no longer matches.
        var b = h.mc.screen.buttons().stream().filter(x -> x.getMessage().getString().equals(tr(key)))
                .findFirst().orElseThrow();
        // Clicks 4 pixels inside the button's top-left corner, so the click lands within it.
        h.click(b.getX() + 4, b.getY() + 4);
    }

    static void attune(Host h, ItemStack s) {
        int[] c = cell(h, s);
        // The first click selects the cell; the attune button then acts on that selection.
        h.click(c[0], c[1]);
        button(h, "gui.belrafen.attune");
    }

    static void icon(Host h, String name) {
        // An icon is found by a texture path ending in "<name>_mark.png" and clicked 8 pixels in
        // from its corner.
        var b = h.renderScreen(0, 0).blits.stream()
                .filter(x -> x.texture().getPath().endsWith(name + "_mark.png")).findFirst().orElseThrow();
        h.click(b.x() + 8, b.y() + 8);
    }

    static List<String> texts(Host h) {
        return h.renderScreen(0, 0).texts.stream().map(t -> t.text()).toList();
    }

    @Test
    void attuneASwordFromTheRealmScreen() {
        Host h = new Host();
        ServerPlayer p = realm(h);
        h.give(p, Items.SHIELD); // so the swords' slots differ from their cells
        ItemStack iron = h.give(p, Items.IRON_SWORD), diamond = h.give(p, Items.DIAMOND_SWORD);
        h.press(YujianClientSetup.OPEN_REALM);
        assertInstanceOf(BelraFenScreen.class, h.mc.screen);
        // Only the swords are listed, in inventory order, and the shield is left out.
        assertEquals(List.of(iron, diamond), h.renderScreen(0, 0).items.stream().map(i -> i.stack()).toList());

        attune(h, iron);
        assertTrue(attuned(iron));
        assertFalse(attuned(diamond));
        // A freshly attuned sword carries the single model float 5.
        assertEquals(List.of(5f), iron.get(DataComponents.CUSTOM_MODEL_DATA).floats());
        assertEquals(tr("message.belrafen.attuned", iron.getHoverName()), last(h));
        ringedAlone(h, iron);
        assertTrue(texts(h).contains(tr("gui.belrafen.attuned_named", iron.getHoverName())));
    }

    @Test
    void lockedNoScreenAndNoAttuneForLockedClearedOrNonSword() {
        Host h = new Host();
        ItemStack sword = h.give(h.join("Locked", true), Items.IRON_SWORD);
        h.press(YujianClientSetup.OPEN_REALM);
        // Without the realm unlock, no screen opens and the locked message is shown instead.
        assertNull(h.mc.screen);
        assertEquals(tr("message.belrafen.locked"), last(h));
        // Sending the packet directly skips the screen, but the server still refuses it.
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        assertFalse(attuned(sword));

        ServerPlayer p = realm(h);
        ItemStack iron = h.give(p, Items.IRON_SWORD);
        h.give(p, Items.SHIELD);
        h.press(YujianClientSetup.OPEN_REALM);
        int[] c = cell(h, iron);
        h.click(c[0], c[1]);
        h.click(c[0], c[1]); // clicked again: no selection
        // The chat size is recorded so the assertions below can prove that neither refused attempt
        // printed anything.
        int lines = h.chat().size();
        button(h, "gui.belrafen.attune");
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(1)); // the shield's slot
        assertFalse(attuned(iron) || attuned(p.getInventory().getItem(1)));
        assertEquals(lines, h.chat().size());
    }

    @Test
    void attuningAnotherSwordStripsTheMarkWhereverItIs() {
        Host h = new Host();
        ServerPlayer other = h.join("Other", false), p = realm(h);
        h.command(other, "/belrafen unlock realm");
        ItemStack own = h.give(other, Items.GOLDEN_SWORD);
        // The other player attunes their own golden sword through a direct server-bound delivery.
        NetworkRegistry.deliver(true, new AttuneSwordC2S(0), other);
        ItemStack iron = h.give(p, Items.IRON_SWORD), diamond = h.give(p, Items.DIAMOND_SWORD);
        h.press(YujianClientSetup.OPEN_REALM);
        attune(h, iron);
        // The three copies carry the same mark and are placed on the ground, in another player's
        // inventory and in a chest.
        ItemStack dropped = iron.copy(), held = iron.copy(), stored = iron.copy();
        p.level().addFreshEntity(new ItemEntity(p.level(), 2, 64, 2, dropped));
        other.getInventory().add(held);
        var chest = new ChestBlockEntity(new BlockPos(40, 64, 8));
        chest.setItem(3, stored);
        p.level().setBlockEntity(chest);

        attune(h, diamond);
        assertTrue(attuned(diamond));
        // Each copy must lose both its attune flag and its model data.
        for (ItemStack s : List.of(iron, dropped, held, stored)) {
            assertFalse(attuned(s));
            assertNull(s.get(DataComponents.CUSTOM_MODEL_DATA));
        }
        ringedAlone(h, diamond);
        assertTrue(attuned(own), "another player's own attuned sword keeps its mark");
    }

    @Test
    void elementIconsSendTheirTogglesAndLockedMarkersHint() {
        Host h = new Host();
        realm(h, "/belrafen unlock draw", "/belrafen unlock draw lightning");
        // Unlocking lightning also switches it on.
        assertTrue(ClientFlyingState.isLightningEnabled());
        h.press(YujianClientSetup.OPEN_REALM);
        icon(h, "lightning");
        assertEquals(tr("message.belrafen.lightning_off"), last(h));
        assertFalse(ClientFlyingState.isLightningEnabled());
        // fire, huiying: the server answers; markers: the client hints
        for (String e : List.of("fire", "huiying", "youyu", "cangyong", "yuekong")) {
            icon(h, e);
            // Each locked element replies with its own "<element>_locked" message.
            assertEquals(tr("message.belrafen." + e + "_locked"), last(h));
        }
    }

    @Test
    void drawFlightButtonsAndCToggleAndRelabel() {
        Host h = new Host();
        h.give(realm(h, "/belrafen unlock draw", "/belrafen unlock flight"), Items.IRON_SWORD);
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        h.press(YujianClientSetup.OPEN_REALM);
        // Buttons are found under their "off" labels and must show their "on" labels afterwards.
        button(h, "gui.belrafen.draw_off");
        assertEquals(tr("message.belrafen.draw_on"), last(h));
        button(h, "gui.belrafen.flight_off");
        assertEquals(tr("message.belrafen.on"), last(h));
        assertTrue(texts(h).containsAll(List.of(tr("gui.belrafen.draw_on"), tr("gui.belrafen.flight_on"))));
        // The C key toggles flight while the screen stays open, and the button label follows the
        // change.
        h.press(YujianClientSetup.TOGGLE_FLIGHT);
        assertEquals(tr("message.belrafen.off"), last(h));
        assertInstanceOf(BelraFenScreen.class, h.mc.screen);
        assertTrue(texts(h).contains(tr("gui.belrafen.flight_off")));
    }

    @Test
    void openScreenAsksEvery20TicksAndShowsTheSwordOutside() {
        Host h = new Host();
        ServerPlayer p = realm(h);
        ItemStack iron = h.give(p, Items.IRON_SWORD);
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        h.press(YujianClientSetup.OPEN_REALM);
        var screen = h.mc.screen;
        // The sword leaves the inventory for a ground entity after the screen has opened, so only
        // a refresh can report it.
        p.getInventory().setItem(0, ItemStack.EMPTY);
        p.level().addFreshEntity(new ItemEntity(p.level(), 3, 64, 3, iron));
        String outside = tr("gui.belrafen.outside", iron.getHoverName());
        // After 19 ticks there is no refresh yet. The 20th tick updates the same screen instance
        // in place, showing the outside text and the recall button, with exactly one ring.
        h.tick(19);
        assertFalse(texts(h).contains(outside));
        h.tick(1);
        assertSame(screen, h.mc.screen);
        assertTrue(texts(h).containsAll(List.of(outside, tr("gui.belrafen.recall"))));
        assertEquals(1, rings(h).size());
    }
}
