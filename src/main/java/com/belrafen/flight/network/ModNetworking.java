/*
 * Defines the mod's custom packet channels and routes messages over them in both directions.
 * Clients send requests through sendToServer, and the server receivers hand each request to
 * BelraFenManager or Yuekong on the server thread. The server answers or broadcasts through
 * sendToPlayer and sendToTracking, and the client receivers apply those payloads to
 * ClientFlyingState, the realm screen or the renderer. Every send picks its channel with idOf and
 * writes its body with encode, so each message type needs a matching entry in both chains plus a
 * receiver that decodes the same layout.
 */
package com.belrafen.flight.network;

import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.BelraFenScreen;
import com.belrafen.flight.flight.BelraFenManager;
import com.belrafen.flight.flight.Yuekong;
import com.belrafen.flight.registry.ModItems;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Registration point for the custom channels. Call registerServerHandlers()
 *  from main init and registerClientHandlers() from client init. */
public final class ModNetworking {

    private ModNetworking() {}

    /**
     * Every channel lives in the "belrafen" namespace, and client and server must build
     * identical ids.
     */
    private static class_2960 id(String path) {
        // Both sides build ids from this one namespace, so a sender and a receiver match only when
        // their path strings are equal.
        return new class_2960("belrafen", path);
    }

    /**
     * Channel ids, one per message type; idOf maps each type to one of these, and the same
     * constant is used when registering that type's receiver.
     */
    public static final class_2960 TOGGLE_FLIGHT = id("toggle_flight");
    public static final class_2960 OPEN_REALM = id("open_realm");
    public static final class_2960 RECALL_SWORD = id("recall_sword");
    public static final class_2960 ATTUNE_SWORD = id("attune_sword");
    public static final class_2960 TOGGLE_DRAW = id("toggle_draw");
    public static final class_2960 TOGGLE_LIGHTNING = id("toggle_lightning");
    public static final class_2960 TOGGLE_FIRE = id("toggle_fire");
    public static final class_2960 TOGGLE_HUIYING = id("toggle_huiying");
    public static final class_2960 YUEKONG_SUPER = id("yuekong_super");
    public static final class_2960 YUEKONG_DASH = id("yuekong_dash");
    public static final class_2960 FLYING_STATE = id("flying_state");
    public static final class_2960 STRIKE_ANIM = id("strike_anim");
    public static final class_2960 DRAWN_STATE = id("drawn_state");
    public static final class_2960 LIGHTNING_STATE = id("lightning_state");
    public static final class_2960 FIRE_STATE = id("fire_state");
    public static final class_2960 HUIYING_STATE = id("huiying_state");
    public static final class_2960 YOUYU_STATE = id("youyu_state");
    public static final class_2960 CANGYONG_STATE = id("cangyong_state");
    public static final class_2960 YUEKONG_STATE = id("yuekong_state");
    public static final class_2960 TOTEM_FX = id("totem_fx");
    public static final class_2960 RECALL_ANIM = id("recall_anim");
    public static final class_2960 OPEN_REALM_S2C = id("open_realm_s2c");

    // ---- server-side receivers ----

    public static void registerServerHandlers() {
        // Receivers run off the main thread, so they only schedule the work with server.execute,
        // and the manager call then runs on the server thread. Requests like this one read nothing
        // from the buffer.
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_FLIGHT, (server, player, handler, buf, sender) ->
                server.execute(() -> BelraFenManager.handleToggle(player)));
        ServerPlayNetworking.registerGlobalReceiver(OPEN_REALM, (server, player, handler, buf, sender) ->
                server.execute(() -> openRealm(player)));
        ServerPlayNetworking.registerGlobalReceiver(RECALL_SWORD, (server, player, handler, buf, sender) ->
                server.execute(() -> BelraFenManager.recall(player, false)));
        ServerPlayNetworking.registerGlobalReceiver(ATTUNE_SWORD, (server, player, handler, buf, sender) -> {
            // The slot is decoded here, before scheduling, so the task captures only the decoded
            // record and not the packet buffer.
            AttuneSwordC2S msg = AttuneSwordC2S.decode(buf);
            server.execute(() -> BelraFenManager.attune(player, msg.slot()));
        });
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_DRAW, (server, player, handler, buf, sender) ->
                server.execute(() -> BelraFenManager.handleDrawToggle(player)));
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_LIGHTNING, (server, player, handler, buf, sender) ->
                server.execute(() -> BelraFenManager.handleLightningToggle(player)));
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_FIRE, (server, player, handler, buf, sender) ->
                server.execute(() -> BelraFenManager.handleFireToggle(player)));
        ServerPlayNetworking.registerGlobalReceiver(TOGGLE_HUIYING, (server, player, handler, buf, sender) ->
                server.execute(() -> BelraFenManager.handleHuiyingToggle(player)));
        ServerPlayNetworking.registerGlobalReceiver(YUEKONG_SUPER, (server, player, handler, buf, sender) -> {
            // Same pattern: decode now, then apply the active flag on the server thread.
            YuekongSuperC2S msg = YuekongSuperC2S.decode(buf);
            server.execute(() -> Yuekong.setSuper(player, msg.active()));
        });
        ServerPlayNetworking.registerGlobalReceiver(YUEKONG_DASH, (server, player, handler, buf, sender) ->
                server.execute(() -> Yuekong.dash(player)));
    }

    /**
     * Answers a realm request with what the client screen needs, or refuses it with a red message
     * if the player is not unlocked.
     */
    private static void openRealm(class_3222 player) {
        if (BelraFenManager.isUnlocked(player)) {
            boolean recalling = BelraFenManager.isRecallInFlight(player);
            // A recall still in flight counts as outside, so the screen shows the sword as away
            // until the recall ends.
            boolean outside = BelraFenManager.isAttunedOutside(player) || recalling;
            // The attuned stack is sent only when the sword is outside; otherwise the empty stack
            // goes in its place.
            class_1799 attunedStack = outside ? BelraFenManager.getAttunedDropStack(player) : class_1799.field_8037;
            sendToPlayer(player, new OpenRealmS2C(outside, attunedStack, ""));
        } else {
            // The true flag sends the text as an overlay rather than as a chat line.
            player.method_7353(class_2561.method_43471("message.belrafen.locked").method_27692(class_124.field_1061), true);
        }
    }

    // ---- client-side receivers ----

    public static void registerClientHandlers() {
        // Client receivers decode on the network thread and apply the result on the client thread
        // through client.execute, mirroring the server side.
        ClientPlayNetworking.registerGlobalReceiver(FLYING_STATE, (client, handler, buf, sender) -> {
            FlyingStatePayload msg = FlyingStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.set(msg.player(), msg.flying()));
        });
        ClientPlayNetworking.registerGlobalReceiver(STRIKE_ANIM, (client, handler, buf, sender) -> {
            StrikeAnimS2C msg = StrikeAnimS2C.decode(buf);
            client.execute(() -> ClientFlyingState.setStrike(msg.player(), msg.slot(), msg.targetId(), msg.startTick(), msg.duration()));
        });
        ClientPlayNetworking.registerGlobalReceiver(DRAWN_STATE, (client, handler, buf, sender) -> {
            DrawnStatePayload msg = DrawnStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.setDrawn(msg.player(), msg.drawn()));
        });
        ClientPlayNetworking.registerGlobalReceiver(LIGHTNING_STATE, (client, handler, buf, sender) -> {
            LightningStatePayload msg = LightningStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.setLightningState(msg.unlocked(), msg.enabled()));
        });
        ClientPlayNetworking.registerGlobalReceiver(FIRE_STATE, (client, handler, buf, sender) -> {
            FireStatePayload msg = FireStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.setFireState(msg.unlocked(), msg.enabled()));
        });
        ClientPlayNetworking.registerGlobalReceiver(HUIYING_STATE, (client, handler, buf, sender) -> {
            HuiyingStatePayload msg = HuiyingStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.setHuiyingState(msg.unlocked(), msg.enabled()));
        });
        ClientPlayNetworking.registerGlobalReceiver(YOUYU_STATE, (client, handler, buf, sender) -> {
            YouyuStatePayload msg = YouyuStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.setYouyuState(msg.unlocked()));
        });
        ClientPlayNetworking.registerGlobalReceiver(CANGYONG_STATE, (client, handler, buf, sender) -> {
            CangyongStatePayload msg = CangyongStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.setCangyongState(msg.unlocked()));
        });
        ClientPlayNetworking.registerGlobalReceiver(YUEKONG_STATE, (client, handler, buf, sender) -> {
            YuekongStatePayload msg = YuekongStatePayload.decode(buf);
            client.execute(() -> ClientFlyingState.setYuekongState(msg.unlocked()));
        });
        ClientPlayNetworking.registerGlobalReceiver(TOTEM_FX, (client, handler, buf, sender) -> {
            TotemFxPayload msg = TotemFxPayload.decode(buf);
            client.execute(() -> {
                class_310 mc = class_310.method_1551();
                // Maps the which index to a sigil: 0 to 4 each pick their own item, and any other
                // value, negatives included, falls to the Yuekong sigil. For example, which = 9
                // shows YUEKONG_SIGIL.
                class_1792 sigil = switch (msg.which()) {
                    case 0 -> ModItems.LIGHTNING_SIGIL;
                    case 1 -> ModItems.FIRE_SIGIL;
                    case 2 -> ModItems.HUIYING_SIGIL;
                    case 3 -> ModItems.YOUYU_SIGIL;
                    case 4 -> ModItems.CANGYONG_SIGIL;
                    default -> ModItems.YUEKONG_SIGIL;
                };
                class_1799 stack = new class_1799(sigil);
                // Hands a fresh stack of the chosen sigil to the game renderer field_1773 for
                // display.
                mc.field_1773.method_3189(stack);
            });
        });
        // Accepts packets on this channel without reading the buffer or acting on them.
        ClientPlayNetworking.registerGlobalReceiver(RECALL_ANIM, (client, handler, buf, sender) -> {});
        ClientPlayNetworking.registerGlobalReceiver(OPEN_REALM_S2C, (client, handler, buf, sender) -> {
            OpenRealmS2C msg = OpenRealmS2C.decode(buf);
            client.execute(() -> {
                // If the realm screen is already showing, its contents are updated in place
                // instead of opening a new screen over it.
                if (class_310.method_1551().field_1755 instanceof BelraFenScreen) {
                    BelraFenScreen.refresh(msg.attunedOutside(), msg.attunedStack());
                } else {
                    BelraFenScreen.open(msg.attunedOutside(), msg.attunedStack());
                }
            });
        });
    }

    // ---- sending helpers ----

    public static void sendToPlayer(class_3222 player, Object msg) {
        class_2540 buf = PacketByteBufs.create();
        encode(msg, buf);
        // The channel comes from the message's runtime type through idOf, after encode has written
        // the body.
        ServerPlayNetworking.send(player, idOf(msg), buf);
    }

    public static void sendToTracking(class_1297 entity, Object msg) {
        MinecraftServer server = entity.method_5682();
        // An entity with no server gives null here, and then nothing is sent to anyone.
        if (server == null) return;
        // encode once into a template buffer, byte-copy to each recipient
        class_2540 template = PacketByteBufs.create();
        encode(msg, template);
        // Every online player is checked, so the cost grows with the player count rather than with
        // who is nearby.
        for (class_3222 p : server.method_3760().method_14571()) {
            // the entity itself always receives it; others only within 128 blocks in the same world
            if (p != entity) {
                // Worlds are compared by reference, so players in another world are skipped
                // whatever their coordinates.
                if (p.method_37908() != entity.method_37908()) continue;
                // Squared distances avoid a square root. A player 100 blocks away gives 10000,
                // which is under 16384, so the packet is sent; one 130 blocks away gives 16900 and
                // is skipped.
                if (p.method_5858(entity) >= 128.0D * 128.0D) continue;
            }
            class_2540 buf = PacketByteBufs.create();
            // This copy by absolute index leaves the template's reader index where it was, so each
            // recipient gets the full payload in a buffer of its own.
            buf.writeBytes(template, template.readerIndex(), template.readableBytes());
            ServerPlayNetworking.send(p, idOf(msg), buf);
        }
    }

    public static void sendToServer(Object msg) {
        class_2540 buf = PacketByteBufs.create();
        encode(msg, buf);
        // Client-side counterpart of sendToPlayer; the channel again comes from idOf.
        ClientPlayNetworking.send(idOf(msg), buf);
    }

    /**
     * Resolves a message's channel by its runtime type, and any unrecognised object throws
     * IllegalArgumentException. A new message type must therefore be added here, in encode and in
     * the matching receiver registration.
     */
    private static class_2960 idOf(Object msg) {
        if (msg instanceof ToggleFlightPayload) return TOGGLE_FLIGHT;
        if (msg instanceof OpenRealmC2S) return OPEN_REALM;
        if (msg instanceof RecallSwordC2S) return RECALL_SWORD;
        if (msg instanceof AttuneSwordC2S) return ATTUNE_SWORD;
        if (msg instanceof ToggleDrawPayload) return TOGGLE_DRAW;
        if (msg instanceof ToggleLightningC2S) return TOGGLE_LIGHTNING;
        if (msg instanceof ToggleFireC2S) return TOGGLE_FIRE;
        if (msg instanceof ToggleHuiyingC2S) return TOGGLE_HUIYING;
        if (msg instanceof YuekongSuperC2S) return YUEKONG_SUPER;
        if (msg instanceof YuekongDashC2S) return YUEKONG_DASH;
        if (msg instanceof FlyingStatePayload) return FLYING_STATE;
        if (msg instanceof StrikeAnimS2C) return STRIKE_ANIM;
        if (msg instanceof DrawnStatePayload) return DRAWN_STATE;
        if (msg instanceof LightningStatePayload) return LIGHTNING_STATE;
        if (msg instanceof FireStatePayload) return FIRE_STATE;
        if (msg instanceof HuiyingStatePayload) return HUIYING_STATE;
        if (msg instanceof YouyuStatePayload) return YOUYU_STATE;
        if (msg instanceof CangyongStatePayload) return CANGYONG_STATE;
        if (msg instanceof YuekongStatePayload) return YUEKONG_STATE;
        if (msg instanceof TotemFxPayload) return TOTEM_FX;
        if (msg instanceof RecallAnimS2C) return RECALL_ANIM;
        if (msg instanceof OpenRealmS2C) return OPEN_REALM_S2C;
        throw new IllegalArgumentException("unknown message " + msg.getClass());
    }

    /**
     * Dispatches to each type's static encode, whose byte layout must match what the receiving
     * side's decode reads; unknown types throw just as in idOf.
     */
    private static void encode(Object msg, class_2540 buf) {
        if (msg instanceof ToggleFlightPayload m) ToggleFlightPayload.encode(m, buf);
        else if (msg instanceof OpenRealmC2S m) OpenRealmC2S.encode(m, buf);
        else if (msg instanceof RecallSwordC2S m) RecallSwordC2S.encode(m, buf);
        else if (msg instanceof AttuneSwordC2S m) AttuneSwordC2S.encode(m, buf);
        else if (msg instanceof ToggleDrawPayload m) ToggleDrawPayload.encode(m, buf);
        else if (msg instanceof ToggleLightningC2S m) ToggleLightningC2S.encode(m, buf);
        else if (msg instanceof ToggleFireC2S m) ToggleFireC2S.encode(m, buf);
        else if (msg instanceof ToggleHuiyingC2S m) ToggleHuiyingC2S.encode(m, buf);
        else if (msg instanceof YuekongSuperC2S m) YuekongSuperC2S.encode(m, buf);
        else if (msg instanceof YuekongDashC2S m) YuekongDashC2S.encode(m, buf);
        else if (msg instanceof FlyingStatePayload m) FlyingStatePayload.encode(m, buf);
        else if (msg instanceof StrikeAnimS2C m) StrikeAnimS2C.encode(m, buf);
        else if (msg instanceof DrawnStatePayload m) DrawnStatePayload.encode(m, buf);
        else if (msg instanceof LightningStatePayload m) LightningStatePayload.encode(m, buf);
        else if (msg instanceof FireStatePayload m) FireStatePayload.encode(m, buf);
        else if (msg instanceof HuiyingStatePayload m) HuiyingStatePayload.encode(m, buf);
        else if (msg instanceof YouyuStatePayload m) YouyuStatePayload.encode(m, buf);
        else if (msg instanceof CangyongStatePayload m) CangyongStatePayload.encode(m, buf);
        else if (msg instanceof YuekongStatePayload m) YuekongStatePayload.encode(m, buf);
        else if (msg instanceof TotemFxPayload m) TotemFxPayload.encode(m, buf);
        else if (msg instanceof RecallAnimS2C m) RecallAnimS2C.encode(m, buf);
        else if (msg instanceof OpenRealmS2C m) OpenRealmS2C.encode(m, buf);
        else throw new IllegalArgumentException("unknown message " + msg.getClass());
    }
}
