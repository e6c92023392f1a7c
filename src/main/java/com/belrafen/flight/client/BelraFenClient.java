/*
 * Client entry point that, when the client mod starts, wires up keybinds, first-person sword
 * rendering, the HUD overlay, client events and the client packet receivers.
 */
package com.belrafen.flight.client;

import com.belrafen.flight.network.ModNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public final class BelraFenClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        YujianClientSetup.registerKeybinds();
        FirstPersonSwordRenderer.register();
        HudRenderCallback.EVENT.register(YujianHud::render);
        YujianClientEvents.register();
        ModNetworking.registerClientHandlers();
    }
}
