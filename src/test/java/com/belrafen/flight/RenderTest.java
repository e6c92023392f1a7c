/*
 * Renders the level and HUD through Host's client and inspects the submitted item models and the
 * particles. It checks other players' mounts, the player's own take-off slide in both cameras,
 * draw scale growth, huiying's three swords, and the HUD line and walk animation. Setup goes
 * through ready(), which unlocks realm, flight and draw and attunes the given sword in slot 0. It
 * uses a direct server-bound delivery, so the setup also works for a player joined without a
 * client.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.network.AttuneSwordC2S;
import com.belrafen.flight.network.ToggleFlightPayload;
import com.belrafen.flight.network.ToggleHuiyingC2S;
import java.util.List;
import java.util.Map;
import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeStorage.SubmittedItem;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

class RenderTest {
    final Host host = new Host();

    @AfterEach
    void firstPerson() {
        host.mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    /** Realm, flight and draw unlocked; the sword in slot 0, attuned. */
    ServerPlayer ready(String name, boolean client, Item sword) {
        ServerPlayer p = host.join(name, client);
        for (String s : List.of("realm", "flight", "draw")) host.command(p, "/belrafen unlock " + s);
        host.give(p, sword);
        send(p, new AttuneSwordC2S(0));
        return p;
    }

    /** The payload as the player's own client sends it. */
    static void send(ServerPlayer p, CustomPacketPayload payload) {
        // Delivers the payload as server-bound from p without going through a client, which suits
        // players joined with client false.
        NetworkRegistry.deliver(true, payload, p);
    }

    List<SubmittedItem> render() {
        host.mc.gameRenderer.renderLevel(0f);
        // Returns the items submitted by this render pass, read from the renderer's node storage.
        return host.mc.gameRenderer.getSubmitNodeStorage().items;
    }

    /** Where the sword's model origin sits, before its own rotation and scale. */
    static Vector3f at(SubmittedItem item) {
        return item.pose().transformPosition(-0.5f, -0.5f, -0.5f, new Vector3f());
    }

    List<String> hud() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        host.mc.gui.render(g, host.mc.getDeltaTracker());
        return g.texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    @Test
    void otherPlayersFlyingSwordIsTheTierMountWithGlint() {
        host.join("Me", true);
        ServerPlayer other = ready("Other", false, Items.DIAMOND_SWORD);
        other.getInventory().getItem(0).set(DataComponents.ENCHANTMENTS,
                new ItemEnchantments(Map.of(Identifier.withDefaultNamespace("sharpness"), 1)));
        send(other, ToggleFlightPayload.INSTANCE);
        List<SubmittedItem> items = render();
        assertEquals(1, items.size());
        assertEquals("belrafen:flying_sword_mount_diamond",
                BuiltInRegistries.ITEM.getKey(items.get(0).stack().getItem()).toString());
        assertTrue(items.get(0).foil());
    }

    @Test
    void ownFlyingSwordSlidesInOnceInEitherCamera() {
        ready("Me", true, Items.IRON_SWORD);
        host.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        List<SubmittedItem> items = render();
        assertEquals(1, items.size());
        Vector3f v = at(items.get(0));
        assertEquals(14, Math.hypot(v.x, v.z), 1e-3); // take-off: 14 blocks behind the player
        // Take-off leaves an END_ROD trail.
        assertTrue(host.mc.level.particles.stream().anyMatch(a -> a.particle() == ParticleTypes.END_ROD));
        host.tick(10);
        host.mc.level.particles.clear();
        v = at(render().get(0));
        // After 10 ticks the slide has ended under the player, with no horizontal offset and no
        // further trail.
        assertEquals(0, Math.hypot(v.x, v.z), 1e-3);
        assertEquals(List.of(), host.mc.level.particles);
        host.mc.options.setCameraType(CameraType.FIRST_PERSON);
        // The sword still renders exactly once in first person.
        assertEquals(1, render().size());

        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        // Landing and taking off again restarts the slide, this time in first person.
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        render();
        assertTrue(host.mc.level.particles.stream().anyMatch(a -> a.particle() == ParticleTypes.END_ROD
                && Math.abs(a.y() - 63.86) < 0.1), "first person: the charge tail at the sword, not the world origin");
    }

    @Test
    void drawOutStartsSmallAndHuiyingDrawsThreeSwords() {
        ServerPlayer me = ready("Me", true, Items.IRON_SWORD);
        host.mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        host.useItem(me);
        // The drawn sword starts at 0.072 and reaches 0.36 after 12 ticks, five times larger.
        assertEquals(0.072f, render().get(0).pose().getScale(new Vector3f()).x, 1e-4);
        host.tick(12);
        assertEquals(0.36f, render().get(0).pose().getScale(new Vector3f()).x, 1e-4);
        // The ender unlock turns on huiying, which shows three swords.
        host.command(me, "/belrafen unlock draw ender");
        List<SubmittedItem> three = render();
        assertEquals(3, three.size());
        Vector3f centre = at(three.get(0)).add(at(three.get(1))).add(at(three.get(2))).div(3);
        Vector3f a = at(three.get(0)).sub(centre), b = at(three.get(1)).sub(centre);
        // The three swords sit 1.1 from their centre and 120 degrees apart, evenly spaced on a
        // circle.
        assertEquals(1.1f, a.length(), 1e-4);
        assertEquals(120, Math.toDegrees(a.angle(b)), 1e-2);
        send(me, ToggleHuiyingC2S.INSTANCE);
        // Toggling huiying off goes back to a single sword.
        assertEquals(1, render().size());
    }

    @Test
    void hudLineAndWalkAnimationFollowFlightAndDraw() {
        ServerPlayer me = ready("Me", true, Items.IRON_SWORD);
        assertEquals(List.of(), hud());
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        host.mc.player.walkAnimation.setSpeed(0.7f);
        host.tick(1);
        // Flight forces the walk speed to 0; after landing, the set 0.7 is kept.
        assertEquals(0f, host.mc.player.walkAnimation.speed());
        assertEquals(List.of("Sword flight"), hud());
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        host.mc.player.walkAnimation.setSpeed(0.7f);
        host.tick(1);
        assertEquals(0.7f, host.mc.player.walkAnimation.speed());
        assertEquals(List.of(), hud());
        host.useItem(me);
        assertEquals(List.of("Sword drawn"), hud());
    }
}
