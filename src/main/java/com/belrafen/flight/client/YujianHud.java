package com.belrafen.flight.client;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** HUD layer belrafen:flying_hud: one status line while the local player flies or has drawn. */
public final class YujianHud {
    private YujianHud() {
    }

    public static void render(GuiGraphicsExtractor gui, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        boolean flying = ClientFlyingState.isFlying(mc.player.getUUID());
        if (!flying && !ClientFlyingState.isDrawn(mc.player.getUUID())) return;
        // When the player both flies and has drawn, only the flying text is shown.
        gui.text(mc.font, Component.translatable(flying ? "hud.belrafen.flying" : "hud.belrafen.drawn"),
                4, 4, 0xFFD9A441);
    }
}
