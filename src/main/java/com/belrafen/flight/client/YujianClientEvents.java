/*
 * Turns local key input into server requests each client tick: the toggle and realm keys each send
 * a fixed payload, a Sprint double-tap sends a dash, and holding Sprint while flying sends a super
 * request that is withdrawn on release. Static fields carry the sprint state between ticks and
 * reset the dash timer on logout and clone, and the walk animation is frozen while flying.
 */
package com.belrafen.flight.client;

import com.belrafen.flight.network.OpenRealmC2S;
import com.belrafen.flight.network.ToggleFlightPayload;
import com.belrafen.flight.network.YuekongDashC2S;
import com.belrafen.flight.network.YuekongSuperC2S;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "belrafen", value = Dist.CLIENT)
public final class YujianClientEvents {
    private YujianClientEvents() {
    }

    private static int lastDashPressTick = -999;
    private static int superHoldTicks = 0;
    private static boolean superSent = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // Draining the click queue even while a screen is open throws those presses away, so they
        // are not sent once the screen closes.
        while (YujianClientSetup.TOGGLE_FLIGHT.consumeClick()) {
            if (mc.screen != null) {
                continue;
            }
            ClientPacketDistributor.sendToServer(ToggleFlightPayload.INSTANCE);
        }

        while (YujianClientSetup.OPEN_REALM.consumeClick()) {
            if (mc.screen != null) {
                continue;
            }
            ClientPacketDistributor.sendToServer(OpenRealmC2S.INSTANCE);
        }

        // ---- 越空 Dash detection: Sprint double-tap ----
        boolean sprintDown = mc.options.keySprint.isDown();
        // Only the tick on which Sprint goes from up to down counts as a press. Example: presses
        // on tickCount 100 and 106 differ by 6, so the second sends a dash, while 100 and 108
        // differ by 8 and do not.
        if (sprintDown && !lastSprintDown) {
            if (mc.player.tickCount - lastDashPressTick <= 7) {
                ClientPacketDistributor.sendToServer(new YuekongDashC2S());
            }
            lastDashPressTick = mc.player.tickCount;
        }
        lastSprintDown = sprintDown;

        // ---- 越空 Super (2 seconds held = Super Aerial) ----
        if (sprintDown && ClientFlyingState.isFlying(mc.player.getUUID())) {
            superHoldTicks++;
            // At 20 ticks a second, 40 ticks is two seconds; the counter keeps rising past 40, and
            // superSent stops the request from being sent again.
            if (superHoldTicks == 40 && !superSent) {
                ClientPacketDistributor.sendToServer(new YuekongSuperC2S(true));
                superSent = true;
            }
        } else {
            // Releasing Sprint or no longer flying sends the false request once, and only if a
            // true one went out.
            if (superSent) {
                ClientPacketDistributor.sendToServer(new YuekongSuperC2S(false));
                superSent = false;
            }
            superHoldTicks = 0;
        }

        // Freeze animation while flying: zero walk animation speed
        if (ClientFlyingState.isFlying(mc.player.getUUID())) {
            mc.player.walkAnimation.setSpeed(0f);
        }

    }

    private static boolean lastSprintDown;

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientFlyingState.clear();
        lastDashPressTick = -999; // the new local player's tickCount starts at 0
    }

    @SubscribeEvent
    public static void onPlayerClone(ClientPlayerNetworkEvent.Clone event) {
        ClientFlyingState.onRespawnClear();
        lastDashPressTick = -999; // the new local player's tickCount starts at 0
    }
}
