/*
 * Draws a player's flying swords each frame from client-side state. It does nothing unless the
 * player is flying or has swords drawn; otherwise it resolves one mount stack and submits it once
 * per sword, at poses relative to the camera. In flight, one sword sits under the player and eases
 * in along local Z. When drawn, one or three swords orbit the player, and each can swing out
 * toward a strike target and back along a sine curve. World-space particles are spawned alongside,
 * and every submit reuses the single RENDER_STATE.
 */
package com.belrafen.flight.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.belrafen.flight.item.BelraFenTier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the player's flying swords in world space:
 * <ul>
 *   <li>Flying — a single sword carried below the riding player.</li>
 *   <li>Drawn, idle — one or three swords orbiting the player.</li>
 *   <li>Drawn, striking — a sword flies to the targeted entity and back.</li>
 * </ul>
 *
 * <p>The mount item is submitted directly from {@link #RENDER_STATE}, transforming the pose
 * stack per sword.
 */
public final class FlyingSwordLayer {
    private FlyingSwordLayer() {}

    /**
     * Local Z distance the flight sword starts from; it is lerped to 0 as the intro eases from 0
     * to 1.
     */
    private static final float INTRO_FROM_Z = 14.0f;
    private static final float DRAW_INTRO_TICKS = 12.0f;
    private static final float INTRO_TICKS = 10.0f;

    /** Reused scratch render state the mount is submitted from (cleared per sword). */
    private static final ItemStackRenderState RENDER_STATE = new ItemStackRenderState();

    public static void renderPlayerSwords(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            Player player,
            Vec3 cam,
            float partialTick) {
        boolean flying = ClientFlyingState.isFlying(player.getUUID());
        boolean drawn = ClientFlyingState.isDrawn(player.getUUID());
        if (!flying && !drawn) {
            return;
        }

        // Resolve the per-tier mount once, then re-submit it per sword below.
        ItemStack attuned = ClientFlyingState.findAttuned(player);
        BelraFenTier tier = BelraFenTier.ofStack(attuned);
        ItemStack mount = ClientFlyingState.buildMount(player, tier);

        // Fractional tick time that drives every animation; the start ticks read from
        // ClientFlyingState are compared against it.
        float age = player.tickCount + partialTick;
        // The position is interpolated and made relative to the camera, because the pose stack is
        // positioned relative to the camera.
        double baseX = Mth.lerp(partialTick, player.xOld, player.getX()) - cam.x();
        double baseY = Mth.lerp(partialTick, player.yOld, player.getY()) - cam.y();
        double baseZ = Mth.lerp(partialTick, player.zOld, player.getZ()) - cam.z();

        if (flying) {
            float t = age * 0.09f;
            float bob = Mth.sin(t) * 0.04f;
            float sway = Mth.sin(t * 0.6f) * 2.0f;
            long startTick = ClientFlyingState.getFlightStart(player.getUUID());
            float intro = 1.0f;
            // Long.MIN_VALUE means no flight start is recorded, so the intro stays complete at 1.
            if (startTick != Long.MIN_VALUE) {
                float elapsed = age - startTick;
                if (elapsed < INTRO_TICKS) {
                    float p01 = Mth.clamp(elapsed / INTRO_TICKS, 0.0f, 1.0f);
                    // Quadratic ease-out: at 5 of 10 elapsed ticks, p01 is 0.5, intro is 0.75, and
                    // pz becomes lerp(0.75, 14, 0) = 3.5.
                    intro = 1.0f - (1.0f - p01) * (1.0f - p01);
                }
            }

            // Offset below the player; slides in from INTRO_FROM_Z during the intro.
            float py = 1.55f;
            float pz = Mth.lerp(intro, INTRO_FROM_Z, 0.0f);

            if (intro < 1.0f) {
                // Estimates the sliding sword's world position from the same offset and body yaw
                // as the pose, ignoring bob and sway, so the trail follows the sword during the
                // intro.
                Vec3 trail = new Vec3(0, -py, pz).scale(0.9375);
                trail = trail.yRot((float) Math.toRadians(180f - player.yBodyRot));
                Vec3 wp = player.position().add(trail);
                player.level().addParticle(ParticleTypes.END_ROD, wp.x, wp.y, wp.z, 0, 0, 0);
                // Adds a sweep particle only on every third whole tick, on top of the end rod
                // particle placed each frame.
                if ((int) age % 3 == 0) {
                    player.level()
                            .addParticle(ParticleTypes.SWEEP_ATTACK, wp.x, wp.y, wp.z, 0, 0, 0);
                }
            }

            poseStack.pushPose();
            poseStack.translate(baseX, baseY, baseZ);
            // Rotating by 180 minus body yaw aligns the local frame with the player's body, so the
            // offsets below follow the body rather than the head.
            poseStack.mulPose(Axis.YP.rotationDegrees(180f - player.yBodyRot));
            poseStack.translate(0, -py + bob, pz);
            poseStack.mulPose(Axis.ZP.rotationDegrees(sway));
            poseStack.scale(0.8f, 0.8f, 0.8f);
            poseStack.translate(0.5f, 0.5f, 0.5f);
            submit(mount, poseStack, collector, player, 0xF000F0);
            poseStack.popPose();
        }

        // drawP blends the draw-out spin, radius and scale over DRAW_INTRO_TICKS.
        if (drawn) {
            long drawStart = ClientFlyingState.getDrawStart(player.getUUID());
            float drawP = 1.0f;
            if (drawStart != Long.MIN_VALUE) {
                float elapsed = age - drawStart;
                if (elapsed < 0.0f) {
                    // A start stamped in the future is stale; drop it.
                    ClientFlyingState.clearDrawStart(player.getUUID());
                } else if (elapsed < DRAW_INTRO_TICKS) {
                    drawP = Mth.clamp(elapsed / DRAW_INTRO_TICKS, 0.0f, 1.0f);
                }
            }

            // At drawP 0 the swords gain two extra turns (720), radius 2.7 and scale 0.36 * 0.2 =
            // 0.072. At drawP 0.5 these are 360, 1.9 and 0.288. From drawP 0.625 the scale is at
            // its full 0.36.
            float spinBoost = (1.0f - drawP) * 720.0f;
            // The orbit turns 5 degrees per tick, so one revolution takes 72 ticks, plus the spin
            // boost while drawing out.
            float baseTheta = age * 5.0f + spinBoost;
            float radius = 1.1f + (1.0f - drawP) * 1.6f;
            float ly = 0.72f + Mth.sin(age * 0.09f) * 0.03f;
            float mountScale = 0.36f * Mth.clamp(drawP * 1.6f, 0.2f, 1.0f);
            // With three swords, each sits 120 degrees from the next on the same orbit.
            int swordCount =
                    ClientFlyingState.isHuiyingEnabled() ? 3 : 1;

            for (int si = 0; si < swordCount; si++) {
                float theta = baseTheta + si * 120.0f;
                float rad = theta * Mth.DEG_TO_RAD;
                float ox = Mth.cos(rad) * radius;
                // At theta 90 the slot is at ox 0 and oz equal to minus the radius.
                float oz = -Mth.sin(rad) * radius;

                ClientFlyingState.ClientStrike strike = ClientFlyingState.getStrike(player.getUUID(), si);
                // Drop strikes that ended more than two ticks ago.
                if (strike != null && age - strike.startTick() > strike.duration() + 2) {
                    ClientFlyingState.clearStrike(player.getUUID(), si);
                    strike = null;
                }

                // Strike phase: fly out to the target and back along a sine envelope.
                float strikeSwing = -1.0f;
                Vec3 strikeLayer = Vec3.ZERO;
                // A strike whose start is still in the future is kept but not yet animated, unlike
                // a future draw start, which is cleared.
                if (strike != null && age - strike.startTick() >= 0.0f) {
                    float progress =
                            Mth.clamp((age - strike.startTick()) / strike.duration(), 0.0f, 1.0f);
                    // strikeSwing stays at -1 when there is no strike. Otherwise it is 0 at both
                    // ends and 1 at progress 0.5, when the sword reaches the target.
                    strikeSwing = Mth.sin(progress * (float) Math.PI);
                    strikeLayer = targetLayerPos(player, strike.targetId());
                }

                // ---- Per-sword particles ----

                int tick = (int) age;
                boolean striking = strikeSwing >= 0.0f;
                Vec3 swordLayer = new Vec3(ox, ly, oz);
                if (striking) {
                    Vec3 orbit = new Vec3(ox, ly, oz);
                    // Lerps from the orbit slot to the target by the swing and dips 0.3 lower at
                    // the peak. This matches the pose computed further down.
                    swordLayer = orbit.add(strikeLayer.subtract(orbit)
                                    .scale(strikeSwing))
                            .add(0, -0.3f * strikeSwing, 0);
                }
                // With huiying enabled, every sword, striking or not, emits a portal particle
                // every sixth tick. Without it, only an idle sword 0 emits sweep particles.
                if (ClientFlyingState.isHuiyingEnabled() && tick % 6 == 0) {
                    // Negates x and y and scales by 0.9375 to turn layer coordinates into a world
                    // offset before the body-yaw rotation. A point 1 block ahead along the
                    // horizontal look direction is then added.
                    Vec3 off = new Vec3(-swordLayer.x, -swordLayer.y, swordLayer.z)
                            .scale(0.9375);
                    off = off.yRot((float) Math.toRadians(180f - player.yBodyRot));
                    Vec3 lookH = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z)
                            .normalize();
                    Vec3 wp = player.position().add(off).add(lookH.scale(1.0));
                    player.level()
                            .addParticle(ParticleTypes.PORTAL, wp.x, wp.y, wp.z, 0.01, 0.005, 0.01);
                } else if (!ClientFlyingState.isHuiyingEnabled()
                        && !striking
                        && si == 0
                        && tick % 6 == 0) {
                    Vec3 off = new Vec3(-ox, -ly, oz).scale(0.9375);
                    off = off.yRot((float) Math.toRadians(180f - player.yBodyRot));
                    Vec3 lookH = new Vec3(player.getLookAngle().x, 0, player.getLookAngle().z)
                            .normalize();
                    Vec3 wp = player.position().add(off).add(lookH.scale(1.0));
                    player.level()
                            .addParticle(ParticleTypes.SWEEP_ATTACK, wp.x, wp.y, wp.z, 0, 0, 0);
                    if (tick % 2 == 0) {
                        player.level()
                                .addParticle(ParticleTypes.END_ROD, wp.x, wp.y, wp.z, 0.02, 0.02, 0.02);
                    }
                }

                // ---- Transform, then submit the shared mount at the transformed pose ----

                poseStack.pushPose();
                poseStack.translate(baseX, baseY, baseZ);
                poseStack.mulPose(Axis.YP.rotationDegrees(180f - player.yBodyRot));

                if (strikeSwing >= 0.0f) {
                    Vec3 orbit = new Vec3(ox, ly, oz);
                    Vec3 pos = orbit.add(strikeLayer.subtract(orbit).scale(strikeSwing));
                    pos = pos.add(0, -0.3f * strikeSwing, 0);

                    double dx = strikeLayer.x - orbit.x;
                    double dz = strikeLayer.z - orbit.z;
                    // Layer y is negated in the pose, the same way the orbit branch translates by
                    // -ly.
                    poseStack.translate(pos.x(), -pos.y, pos.z());
                    // atan2(dx, dz) yaws the sword along the horizontal direction from its orbit
                    // slot toward the target.
                    poseStack.mulPose(Axis.YP.rotationDegrees((float) Math.toDegrees(Math.atan2(dx, dz))));
                    poseStack.scale(mountScale, mountScale, mountScale);
                    poseStack.translate(0.5f, 0.5f, 0.5f);
                } else {
                    poseStack.translate(ox, -ly, oz);
                    // Turns the sword with its orbit angle, then tips it 90 degrees about X before
                    // scaling.
                    poseStack.mulPose(Axis.YP.rotationDegrees(-theta + 90f));
                    poseStack.mulPose(Axis.XP.rotationDegrees(90f));
                    poseStack.scale(mountScale, mountScale, mountScale);
                    poseStack.translate(0.5f, 0.5f, 0.5f);
                }

                submit(mount, poseStack, collector, player, 0xF000F0);
                poseStack.popPose();
            }
        }
    }

    /** Resolves the mount's item model and submits it at the current pose. */
    private static void submit(
            ItemStack mount,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            Player player,
            int light) {
        Minecraft mc = Minecraft.getInstance();
        // Cleared before each update so nothing from the previous sword carries over in the shared
        // state.
        RENDER_STATE.clear();
        mc.getItemModelResolver()
                .updateForTopItem(
                        RENDER_STATE, mount, ItemDisplayContext.NONE, player.level(), null, player.getId());
        RENDER_STATE.submit(poseStack, collector, 0xF000F0, OverlayTexture.NO_OVERLAY, 0);
    }

    /**
     * The target's mid-height position relative to the player, rotated into the sword layer's
     * frame. Falls back to the player's own position when the target is missing.
     */
    private static Vec3 targetLayerPos(Player player, int targetId) {
        // If the entity is not found, the target falls back to the player's own position.
        Entity target = player.level().getEntity(targetId);
        Vec3 wp = target != null
                ? target.position().add(0, target.getBbHeight() * 0.5, 0)
                : player.position();
        // The position is taken relative to a point 1.319 above the player's feet, then undone
        // from the body-yaw rotation.
        Vec3 rel = wp.subtract(player.position()).subtract(0, 1.319, 0);
        rel = rel.yRot(-(float) Math.toRadians(180f - player.yBodyRot));
        // Negating x and y and dividing by 0.9375 reverses the layer-to-world mapping used for
        // particles. With a missing target, rel is (0, -1.319, 0), which becomes about (0, 1.407,
        // 0).
        return rel.multiply(-1, -1, 1).scale(1.0f / 0.9375f);
    }
}
