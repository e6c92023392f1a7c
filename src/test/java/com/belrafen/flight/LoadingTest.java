/*
 * Checks that constructing a Host has registered everything the other tests rely on: the named
 * items plus one mount item per BelraFenTier, a handler on the right side for every payload type,
 * two key mappings with their default keys, the flying HUD layer and the root command. Every
 * payload id goes into one shared set, so the test also fails if two payload types share an id.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.item.BelraFenTier;
import com.belrafen.flight.network.*;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class LoadingTest {
    @Test
    void loaderRegistersItemsPayloadsKeysHudLayerAndCommand() {
        Host host = new Host();

        List<String> items = new ArrayList<>(List.of("lightning_sigil", "fire_sigil", "huiying_sigil", "youyu_sigil",
                "cangyong_sigil", "yuekong_sigil", "halo", "beam_gold", "beam_white", "beam_red", "beam_blue",
                "beam_fire", "beam_magenta", "beam_sculk", "beam_aqua", "beam_void"));
        // Mount ids come from the tier list, so each new tier needs a matching item; for example,
        // tier id "diamond" needs belrafen:flying_sword_mount_diamond.
        for (BelraFenTier tier : BelraFenTier.values()) items.add("flying_sword_mount_" + tier.id());
        for (String item : items) {
            // The item id is the failure message, so a missing registration names itself.
            assertNotNull(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("belrafen", item)), item);
        }

        List<CustomPacketPayload.Type<?>> toServer = List.of(ToggleFlightPayload.TYPE, OpenRealmC2S.TYPE,
                RecallSwordC2S.TYPE, AttuneSwordC2S.TYPE, ToggleDrawPayload.TYPE, ToggleLightningC2S.TYPE,
                ToggleFireC2S.TYPE, ToggleHuiyingC2S.TYPE, YuekongSuperC2S.TYPE, YuekongDashC2S.TYPE);
        List<CustomPacketPayload.Type<?>> toClient = List.of(FlyingStatePayload.TYPE, StrikeAnimS2C.TYPE,
                DrawnStatePayload.TYPE, LightningStatePayload.TYPE, FireStatePayload.TYPE, HuiyingStatePayload.TYPE,
                YouyuStatePayload.TYPE, CangyongStatePayload.TYPE, YuekongStatePayload.TYPE, TotemFxPayload.TYPE,
                RecallAnimS2C.TYPE, OpenRealmS2C.TYPE);
        Set<Identifier> ids = new HashSet<>();
        // The true side is used for the server-bound list and false for the client-bound one.
        // Because of &&, ids.add runs only once a handler exists. add returns false for a repeated
        // id, which fails the assertion.
        toServer.forEach(t -> assertTrue(NetworkRegistry.hasHandler(true, t.id()) && ids.add(t.id()), t.id() + ""));
        toClient.forEach(t -> assertTrue(NetworkRegistry.hasHandler(false, t.id()) && ids.add(t.id()), t.id() + ""));
        // There are 10 server-bound types and 12 client-bound types, which makes 22 distinct ids.
        // Dropping an entry from either list without changing this number fails the test.
        assertEquals(22, ids.size());

        assertEquals(GLFW.GLFW_KEY_C, key(host, "key.belrafen.toggle").getKey().getValue());
        assertEquals(GLFW.GLFW_KEY_X, key(host, "key.belrafen.realm").getKey().getValue());
        assertTrue(host.mc.gui.layers.containsKey(Identifier.parse("belrafen:flying_hud")));
        // Only the literal "belrafen" node under the root is checked, not its subcommands.
        assertTrue(host.server.getCommands().getDispatcher().getRoot().getChildren().containsKey("belrafen"));
    }

    /**
     * Finds a mapping by its translation key. It throws AssertionError rather than
     * NoSuchElementException, so a missing key reads as a plain test failure.
     */
    private static KeyMapping key(Host host, String name) {
        return host.mc.options.keyMappings.stream().filter(k -> k.getName().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError("no key mapping " + name));
    }
}
