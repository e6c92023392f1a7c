package com.belrafen.flight.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belrafen.flight.item.BelraFenTier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

// Renders the flying / drawn sword in the world for every other player, and for
// ourselves in third person via FlyingSwordLayer. For our own player in first person
// the sword is rendered here from ClientFlyingState.
@EventBusSubscriber(modid = "belrafen", value = Dist.CLIENT)
public final class FirstPersonSwordRenderer {
    private FirstPersonSwordRenderer() {}

    /**
     * One render state is shared by every sword drawn here. render() clears it before each use.
     */
    private static final ItemStackRenderState RENDER_STATE = new ItemStackRenderState();

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent.AfterTranslucentParticles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        var camPos = event.getLevelRenderState().cameraRenderState.pos;
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        var submitNodeStorage = mc.gameRenderer.getSubmitNodeStorage();
        PoseStack poseStack = event.getPoseStack();
        // Render every other player's sword scene.
        for (AbstractClientPlayer p : mc.level.players()) {
            // The local player is skipped here and routed by camera type below, so its sword is
            // never drawn twice.
            if (p == mc.player) continue;
            FlyingSwordLayer.renderPlayerSwords(poseStack, submitNodeStorage, p, camPos, pt);
        }
        // Player self: route by camera type. Third person renders the sword via the
        // layer's path; first person uses the ClientFlyingState-driven path below.
        LocalPlayer player = mc.player;
        if (player == null) return;
        // Third person uses the layer path and returns early, which keeps the first-person path
        // from also drawing.
        if (!mc.options.getCameraType().isFirstPerson()) {
            FlyingSwordLayer.renderPlayerSwords(poseStack, submitNodeStorage, player, camPos, pt);
            return;
        }
        boolean flying = ClientFlyingState.isFlying(player.getUUID());
        boolean drawn = ClientFlyingState.isDrawn(player.getUUID());
        if (!flying && !drawn) return;

        ItemStack attuned = ClientFlyingState.findAttuned(player);
        BelraFenTier tier = BelraFenTier.ofStack(attuned);
        ItemStack mount = ClientFlyingState.buildMount(player, tier);

        // The pose stack is camera-relative, so the interpolated position has the camera position
        // subtracted.
        double px = Mth.lerp(pt, player.xOld, player.getX()) - camPos.x();
        double py = Mth.lerp(pt, player.yOld, player.getY()) - camPos.y();
        double pz = Mth.lerp(pt, player.zOld, player.getZ()) - camPos.z();
        float age = player.tickCount + pt;

        if (flying) {
            // sin(age*0.09) repeats about every 70 ticks. Sway at 0.6x repeats about every 116
            // ticks and tilts up to ±2 degrees.
            float t = age * 0.09F;
            float bob = Mth.sin(t) * 0.04F;
            float sway = Mth.sin(t * 0.6F) * 2.0F;
            // Flight intro: for the first 10 ticks after take-off the sword slides in
            // from behind the player; intro goes 0 -> 1 and the offset shrinks to 0.
            long fstart = ClientFlyingState.getFlightStart(player.getUUID());
            float intro = 1.0F;
            if (fstart != Long.MIN_VALUE) {
                float elapsed = age - fstart;
                // A negative elapsed time happens once tickCount has restarted. Clearing the start
                // makes later frames treat the intro as done.
                if (elapsed < 0) {
                    // Start tick lies ahead of the current tick count — drop it.
                    ClientFlyingState.clearFlightStart(player.getUUID());
                } else if (elapsed < 10.0F) {
                    // For example, elapsed 5 gives p01 0.5, intro 0.75, and an offset of -14*0.25,
                    // which is 3.5 blocks behind.
                    float p01 = Mth.clamp(elapsed / 10.0F, 0f, 1f);
                    // Quad-out: snap fast at start, gentle settle into position.
                    intro = 1f - (1f - p01) * (1f - p01);
                }
            }
            // Start 14 blocks behind the player along their look vector (Y zeroed
            // so we don't tip the charge into the ground).
            var look = player.getLookAngle();
            var introOff = new net.minecraft.world.phys.Vec3(look.x, 0, look.z).normalize()
                    .scale(-14.0 * (1f - intro));
            poseStack.pushPose();
            poseStack.translate(px + introOff.x, py - 0.14F + bob, pz + introOff.z);
            poseStack.mulPose(Axis.YP.rotationDegrees(-player.getYRot()));
            poseStack.mulPose(Axis.ZP.rotationDegrees(sway));
            // This shift comes after the rotations, so it follows the player's yaw and sway.
            poseStack.translate(0.5F, 0.5F, 0.5F);
            // If still mid-charge, sprinkle client particles at the sword's current
            // position so the charge has a visible tail. Particles take world positions, so the
            // camera position is added back.
            if (intro < 1f) {
                mc.level.addParticle(net.minecraft.core.particles.ParticleTypes.END_ROD,
                        camPos.x() + px + introOff.x, camPos.y() + py - 0.14F + bob, camPos.z() + pz + introOff.z, 0, 0, 0);
                // The check runs every frame, so the sweep particle is added on each frame whose
                // whole tick is a multiple of 3, not once per tick.
                if ((int) age % 3 == 0) {
                    mc.level.addParticle(net.minecraft.core.particles.ParticleTypes.SWEEP_ATTACK,
                            camPos.x() + px + introOff.x, camPos.y() + py - 0.14F + bob, camPos.z() + pz + introOff.z, 0, 0, 0);
                }
            }
            render(mount, poseStack, player, submitNodeStorage);
            poseStack.popPose();
        }

        if (drawn) {
            // At 5 degrees per tick, one orbit takes 72 ticks.
            float theta = age * 5.0F;
            float rad = theta * Mth.DEG_TO_RAD;
            float radius = 1.1F;
            double ox = Mth.cos(rad) * radius;
            double oz = Mth.sin(rad) * radius;
            float bob = Mth.sin(age * 0.09F) * 0.03F;
            // Look up our slot-0 active strike for the swipe; if absent or
            // elapsed > duration+2, render as idle orbit.
            ClientFlyingState.ClientStrike strike = ClientFlyingState.getStrike(player.getUUID(), 0);
            // A strike expires 2 ticks after its duration and is removed from the shared state, so
            // later frames fall back to the idle orbit.
            if (strike != null && age - strike.startTick() > strike.duration() + 2) {
                ClientFlyingState.clearStrike(player.getUUID(), 0);
                strike = null;
            }
            float strikeSwing = -1f;
            net.minecraft.world.phys.Vec3 strikeTarget = net.minecraft.world.phys.Vec3.ZERO;
            if (strike != null) {
                float elapsed = age - strike.startTick();
                // A strike whose start is still ahead keeps strikeSwing at -1 and renders as the
                // idle orbit.
                if (elapsed >= 0) {
                    float progress = Mth.clamp(elapsed / strike.duration(), 0f, 1f);
                    // The swing rises from 0 to 1 and back to 0. At progress 0.5 the sword reaches
                    // the target's mid-height, raised 0.3 blocks.
                    strikeSwing = Mth.sin(progress * (float)Math.PI);
                    net.minecraft.world.entity.Entity t = mc.level.getEntity(strike.targetId());
                    // When the target entity is not loaded, the strike aims at the player's own
                    // position, as in the third-person layer, not at the camera.
                    strikeTarget = (t != null) ? t.position().add(0, t.getBbHeight() * 0.5, 0).subtract(camPos) : new net.minecraft.world.phys.Vec3(px, py, pz);
                }
            }
            poseStack.pushPose();
            if (strikeSwing >= 0) {
                // Thrust along orbit→target arc so the sword points at the entity.
                net.minecraft.world.phys.Vec3 orbit = new net.minecraft.world.phys.Vec3(px + ox, py + 0.85F + bob, pz + oz);
                net.minecraft.world.phys.Vec3 pos = orbit.add(strikeTarget.subtract(orbit).scale(strikeSwing));
                pos = pos.add(0, 0.3F * strikeSwing, 0);
                double dx = strikeTarget.x - orbit.x;
                double dz = strikeTarget.z - orbit.z;
                poseStack.translate(pos.x, pos.y, pos.z);
                // atan2(dx, dz) yaws the blade from its orbit point toward the target.
                poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(Math.atan2(dx, dz))));
                poseStack.scale(0.45F, 0.45F, 0.45F);
                poseStack.translate(0.5F, 0.5F, 0.5F);
            } else {
                poseStack.translate(px + ox, py + 0.85F + bob, pz + oz);
                // This keeps the blade tangent to the orbit, and the X rotation lays it flat.
                poseStack.mulPose(Axis.YP.rotationDegrees(-theta + 90.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
                poseStack.scale(0.45F, 0.45F, 0.45F);
                poseStack.translate(0.5F, 0.5F, 0.5F);
            }
            render(mount, poseStack, player, submitNodeStorage);
            poseStack.popPose();
        }
    }

    private static void render(ItemStack mount, PoseStack poseStack, LocalPlayer player,
            SubmitNodeCollector submitNodeStorage) {
        Minecraft mc = Minecraft.getInstance();
        RENDER_STATE.clear();
        // The NONE display context resolves the model without held-item transforms. The 15728880
        // below packs block and sky light 15, which is (15<<4)|(15<<20).
        mc.getItemModelResolver().updateForTopItem(RENDER_STATE, mount,
                ItemDisplayContext.NONE, player.level(), null, player.getId());
        // Full-bright packed light.
        RENDER_STATE.submit(poseStack, submitNodeStorage, 15728880,
                OverlayTexture.NO_OVERLAY, 0);
    }
}
