/*
 * Declares the flight and realm key bindings, which default to C and X under one belrafen
 * category, and registers them and a HUD layer on the client at startup; YujianClientEvents polls
 * these same KeyMapping objects every tick.
 */
package com.belrafen.flight.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

public final class YujianClientSetup {
    @EventBusSubscriber(modid = "belrafen", value = Dist.CLIENT)
    public static class Registration {
        @SubscribeEvent
        public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
            event.register(TOGGLE_FLIGHT);
            event.register(OPEN_REALM);
        }

        @SubscribeEvent
        public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
            // Drawn above every other GUI layer under the id belrafen:flying_hud.
            event.registerAboveAll(
                    Identifier.fromNamespaceAndPath("belrafen", "flying_hud"),
                    YujianHud::render
            );
        }
    }

    private YujianClientSetup() {
    }

    /**
     * The id belrafen:belrafen groups both bindings under one heading in the controls screen.
     */
    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("belrafen", "belrafen"));
    /**
     * The translation key names the binding, and C is only the default, so players can rebind it.
     */
    public static final KeyMapping TOGGLE_FLIGHT = new KeyMapping(
            "key.belrafen.toggle",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_C,
            CATEGORY
    );
    public static final KeyMapping OPEN_REALM = new KeyMapping(
            "key.belrafen.realm",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );
}
