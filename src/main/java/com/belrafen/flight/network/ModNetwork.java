/*
 * Registers the mod's custom payloads with their codecs and handlers when NeoForge fires
 * RegisterPayloadHandlersEvent, so client and server decode each id the same way. Client-to-server
 * requests carry little or no data and are forwarded to BelraFenManager or Yuekong, with the
 * player taken from the connection context and cast to ServerPlayer. Server-to-client payloads
 * mostly update ClientFlyingState, play an item activation animation or show the realm screen.
 * Opening the realm is a round trip: the client sends OpenRealmC2S, the server checks the unlock
 * state and answers with OpenRealmS2C, and the client then opens or refreshes BelraFenScreen.
 */
package com.belrafen.flight.network;

import com.belrafen.flight.BelraFenMod;
import com.belrafen.flight.client.ClientFlyingState;
import com.belrafen.flight.client.BelraFenScreen;
import com.belrafen.flight.flight.BelraFenManager;
import com.belrafen.flight.flight.Yuekong;
import com.belrafen.flight.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "belrafen")
public final class ModNetwork {

    /**
     * Only static registration lives here, so the class cannot be instantiated from outside.
     */
    private ModNetwork() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides compare the version string "1" during connection negotiation, so it should
        // change whenever a codec below changes its wire format.
        final PayloadRegistrar registrar = event.registrar("1");

        // 客户端 -> 服务器
        registrar.playToServer(ToggleFlightPayload.TYPE, ToggleFlightPayload.STREAM_CODEC,
                (payload, context) -> BelraFenManager.handleToggle((ServerPlayer) context.player()));
        // Only unlocked players get an OpenRealmS2C reply. Everyone else gets a red translated
        // chat message and no screen.
        registrar.playToServer(OpenRealmC2S.TYPE, OpenRealmC2S.STREAM_CODEC,
                (payload, context) -> {
                    ServerPlayer player = (ServerPlayer) context.player();
                    if (BelraFenManager.isUnlocked(player)) {
                        boolean recalling = BelraFenManager.isRecallInFlight(player);
                        // A recall still in flight also counts as outside, so the attuned stack is
                        // looked up while the sword is returning as well.
                        boolean outside = BelraFenManager.isAttunedOutside(player) || recalling;
                        // When the sword is not outside, ItemStack.EMPTY is sent. OpenRealmS2C's
                        // optional stack codec accepts an empty stack.
                        ItemStack attunedStack = outside
                                ? BelraFenManager.getAttunedDropStack(player)
                                : ItemStack.EMPTY;
                        // The log records only whether a stack was found, not what the stack
                        // holds.
                        BelraFenMod.LOGGER.info("剑界打开: attunedOutside={}, stack={}",
                                outside, !attunedStack.isEmpty());
                        // Here the name field is sent as an empty string.
                        PacketDistributor.sendToPlayer(player, new OpenRealmS2C(outside, attunedStack, ""));
                    } else {
                        player.sendSystemMessage(Component.translatable("message.belrafen.locked")
                                .withStyle(ChatFormatting.RED));
                    }
                });
        // A recall requested by the client always reaches recall with false as its second
        // argument.
        registrar.playToServer(RecallSwordC2S.TYPE, RecallSwordC2S.STREAM_CODEC,
                (payload, context) -> BelraFenManager.recall((ServerPlayer) context.player(), false));
        // The slot read from AttuneSwordC2S is passed to attune as it is.
        registrar.playToServer(AttuneSwordC2S.TYPE, AttuneSwordC2S.STREAM_CODEC,
                (payload, context) -> BelraFenManager.attune((ServerPlayer) context.player(), payload.slot()));

        // 服务器 -> 客户端
        registrar.playToClient(FlyingStatePayload.TYPE, FlyingStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.set(payload.player(), payload.flying()));
        // The five strike fields go to setStrike in the same order the record declares them.
        registrar.playToClient(StrikeAnimS2C.TYPE, StrikeAnimS2C.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setStrike(
                        payload.player(), payload.slot(), payload.targetId(), payload.startTick(), payload.duration()));
        registrar.playToClient(DrawnStatePayload.TYPE, DrawnStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setDrawn(payload.player(), payload.drawn()));
        // 玩家操控
        registrar.playToServer(ToggleDrawPayload.TYPE, ToggleDrawPayload.STREAM_CODEC,
                (payload, context) -> BelraFenManager.handleDrawToggle((ServerPlayer) context.player()));
        // 雷火同步
        registrar.playToServer(ToggleLightningC2S.TYPE, ToggleLightningC2S.STREAM_CODEC,
                (payload, context) -> BelraFenManager.handleLightningToggle((ServerPlayer) context.player()));
        // Lightning, fire and huiying each pair a toggle request sent to the server with a state
        // payload sent back to the client. That state payload carries both an unlocked flag and an
        // enabled flag.
        registrar.playToClient(LightningStatePayload.TYPE, LightningStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setLightningState(payload.unlocked(), payload.enabled()));
        registrar.playToServer(ToggleFireC2S.TYPE, ToggleFireC2S.STREAM_CODEC,
                (payload, context) -> BelraFenManager.handleFireToggle((ServerPlayer) context.player()));
        registrar.playToClient(FireStatePayload.TYPE, FireStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setFireState(payload.unlocked(), payload.enabled()));
        // 慧映同步
        registrar.playToServer(ToggleHuiyingC2S.TYPE, ToggleHuiyingC2S.STREAM_CODEC,
                (payload, context) -> BelraFenManager.handleHuiyingToggle((ServerPlayer) context.player()));
        registrar.playToClient(HuiyingStatePayload.TYPE, HuiyingStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setHuiyingState(payload.unlocked(), payload.enabled()));
        // 月控同步
        registrar.playToServer(YuekongSuperC2S.TYPE, YuekongSuperC2S.STREAM_CODEC,
                (payload, context) -> Yuekong.setSuper(
                        (ServerPlayer) context.player(), payload.active()));
        // Apart from the sender, dash takes no input.
        registrar.playToServer(YuekongDashC2S.TYPE, YuekongDashC2S.STREAM_CODEC,
                (payload, context) -> Yuekong.dash((ServerPlayer) context.player()));
        // 御雨/沧雍/月控状态同步
        registrar.playToClient(YouyuStatePayload.TYPE, YouyuStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setYouyuState(payload.unlocked()));
        // Unlike the toggleable abilities, these state payloads carry only the unlocked flag.
        registrar.playToClient(CangyongStatePayload.TYPE, CangyongStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setCangyongState(payload.unlocked()));
        registrar.playToClient(YuekongStatePayload.TYPE, YuekongStatePayload.STREAM_CODEC,
                (payload, context) -> ClientFlyingState.setYuekongState(payload.unlocked()));
        // 图腾特效：客户端按 which 播放对应符印物品的激活动画
        registrar.playToClient(TotemFxPayload.TYPE, TotemFxPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The work is queued with enqueueWork, so the Minecraft instance and its
                    // renderer are only touched on the client thread.
                    var mc = Minecraft.getInstance();
                    // Example: which=2 selects HUIYING_SIGIL, while 6, 42 or -1 all fall to
                    // default and select YUEKONG_SIGIL, so no value is ever rejected.
                    Item item = switch (payload.which()) {
                        case 0 -> ModItems.LIGHTNING_SIGIL.get();
                        case 1 -> ModItems.FIRE_SIGIL.get();
                        case 2 -> ModItems.HUIYING_SIGIL.get();
                        case 3 -> ModItems.YOUYU_SIGIL.get();
                        case 4 -> ModItems.CANGYONG_SIGIL.get();
                        default -> ModItems.YUEKONG_SIGIL.get();
                    };
                    var stack = new ItemStack(item);
                    // displayItemActivation plays the full-screen item pop-up that vanilla uses
                    // for the totem of undying, here showing the chosen sigil.
                    mc.gameRenderer.displayItemActivation(stack);
                }));
        // 召回动画：客户端暂不处理
        registrar.playToClient(RecallAnimS2C.TYPE, RecallAnimS2C.STREAM_CODEC,
                (payload, context) -> { });
        registrar.playToClient(OpenRealmS2C.TYPE, OpenRealmS2C.STREAM_CODEC,
                (payload, context) -> {
                    Screen screen = Minecraft.getInstance().screen;
                    // If BelraFenScreen is already showing, it is refreshed in place instead of
                    // opened again, so a repeated server reply updates the screen that is already
                    // open.
                    if (screen instanceof BelraFenScreen) {
                        BelraFenScreen.refresh(
                                payload.attunedOutside(), payload.attunedStack());
                    } else {
                        BelraFenScreen.open(
                                payload.attunedOutside(), payload.attunedStack());
                    }
                });
    }
}
