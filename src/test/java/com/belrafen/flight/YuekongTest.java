/*
 * Drives the dash and super mode by holding and releasing the client's sprint mapping around Host
 * ticks. The tests then read the player's position, fall distance and flying speed, and the sounds
 * and particles the level recorded. Each test first calls ready(), which unlocks the tiers, gives
 * and attunes an iron sword, may switch flight on, and ends in settle(). That way the recorded
 * effects hold only what the test itself caused.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.YujianClientSetup;
import com.belrafen.flight.network.AttuneSwordC2S;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Issue 10: the Yuekong dash (Sprint double-tap) and super mode (Sprint held in flight). */
class YuekongTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own Host, player and
     * level.
     */
    private final Host host = new Host();
    private final ServerPlayer p = host.join("Skywalker", true);
    private final ServerLevel level = p.level();
    private final KeyMapping sprint = host.mc.options.keySprint;

    /** Unlocked (Yuekong if asked), an iron sword attuned, in the air. */
    private void ready(boolean yuekong, boolean fly) {
        host.command(p, "/belrafen unlock realm");
        host.command(p, "/belrafen unlock flight");
        if (yuekong) host.command(p, "/belrafen unlock flight void");
        host.give(p, Items.IRON_SWORD);
        ClientPacketDistributor.sendToServer(new AttuneSwordC2S(0));
        // The player leaves the ground before the flight toggle, so the tests start in the air.
        p.setOnGround(false);
        if (fly) host.press(YujianClientSetup.TOGGLE_FLIGHT);
        // Sprint starts released, so no earlier held state counts toward a tap or a hold.
        sprint.setDown(false);
        settle();
    }

    /** Lets the awakening cinematics run out and forgets what they played. */
    private void settle() {
        host.tick(61);
        level.sounds.clear();
        level.particles.clear();
    }

    /**
     * A tap is one tick held and one tick released, so a tap takes 2 ticks and a double tap takes
     * 4.
     */
    private void tap() {
        sprint.setDown(true);
        host.tick(1);
        sprint.setDown(false);
        host.tick(1);
    }

    private void doubleTap() {
        tap();
        tap();
    }

    /** A wall one block thick (x -1..1, y 62..68) at z z0, with open air behind it. */
    private void wallAt(int z0) {
        for (int x = -1; x <= 1; x++)
            for (int y = 62; y <= 68; y++) level.setSolid(new BlockPos(x, y, z0));
    }

    private long count(SoundEvent sound) {
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }

    private float speed() {
        return p.getAbilities().getFlyingSpeed();
    }

    @Test
    void doubleTapSprintDashesUpToTheWall() {
        ready(true, true);
        wallAt(10);
        // A large fall distance, so the test can check that the dash resets it to 0.
        p.fallDistance = 30;
        doubleTap();
        assertEquals(0.5, p.getX(), 1e-9);
        assertEquals(64, p.getY(), 1e-9);
        // The player starts at z 0.5 and the wall face is at z 10. z + 0.3 <= 10 keeps the body in
        // front of the face, and z > 6 shows the dash really moved.
        assertTrue(p.getZ() > 6 && p.getZ() + 0.3 <= 10, "in front of the wall: " + p.getZ());
        assertEquals(0, p.fallDistance);
        assertEquals(1, count(SoundEvents.CHORUS_FRUIT_TELEPORT));
        assertEquals(1, count(SoundEvents.ENDERMAN_TELEPORT));
        // The trail must lie along the path at height 65.2, well between the start and the wall.
        assertTrue(level.particles.stream().anyMatch(s -> s.particle() == ParticleTypes.END_ROD
                && Math.abs(s.y() - 65.2) < 1e-6 && s.z() > 2 && s.z() < 6), "trail along the dash");
    }

    @Test
    void noDashWhenNotFlyingOrLockedOrWhenNothingFits() {
        ready(true, false);
        doubleTap();
        assertEquals(0.5, p.getZ(), 1e-9, "not flying");

        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        host.command(p, "/belrafen reset flight void");
        host.tick(10);
        doubleTap();
        assertEquals(0.5, p.getZ(), 1e-9, "Yuekong locked");

        host.command(p, "/belrafen unlock flight void");
        // A wall at z 1 leaves only half a block in front of the player at z 0.5.
        wallAt(1);
        settle();
        doubleTap();
        assertEquals(0.5, p.getZ(), 1e-9, "not even the first step fits");
        assertEquals(0, count(SoundEvents.CHORUS_FRUIT_TELEPORT));
    }

    @Test
    void dashWaitsOutItsCooldown() {
        ready(true, true);
        doubleTap();
        double first = p.getZ();
        assertTrue(first > 60, "a free dash goes 64 blocks");
        tap();
        // The third tap falls within the cooldown. It and the 6 ticks after it let the cooldown
        // run out before the next double tap.
        assertEquals(first, p.getZ(), 1e-9, "a third quick tap is inside the 8-tick cooldown");
        host.tick(6);
        doubleTap();
        assertTrue(p.getZ() > first + 60, "after the cooldown the dash works again");
    }

    @Test
    void afterALoginOneSprintPressDoesNotDash() {
        ready(true, true);
        // The sprint tap before logging out must not pair with the single tap after rejoining to
        // form a double tap.
        tap();
        host.logout(p);
        ServerPlayer back = host.rejoin(p, true);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        double z = back.getZ();
        tap();
        assertEquals(z, back.getZ(), 1e-9);
    }

    @Test
    void theSprintHoldStartsOverAfterALanding() {
        ready(true, true);
        p.setSprinting(true);
        host.tick(25);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        host.press(YujianClientSetup.TOGGLE_FLIGHT);
        // Without a reset, 25 + 30 = 55 sprinting ticks would already have played the boom. After
        // the landing, 30 ticks play none and 45 ticks play one.
        host.tick(30);
        assertEquals(0, count(SoundEvents.WARDEN_SONIC_BOOM), "the count before the landing is gone");
        host.tick(15);
        assertEquals(1, count(SoundEvents.WARDEN_SONIC_BOOM));
    }

    @Test
    void holdingSprintFortyTicksGivesSuperSpeedAndReleasingTakesItBack() {
        ready(true, true);
        // The attuned flying speed outside super mode.
        float base = 0.01935f * 1.5f;
        assertEquals(base, speed(), 1e-6);

        p.setSprinting(true);
        host.tick(80);
        assertEquals(1, count(SoundEvents.WARDEN_SONIC_BOOM), "the server hold plays one sonic boom");
        // Server-side sprinting plays the sound but does not change the flying speed; only the
        // client hold below does.
        assertEquals(base, speed(), 1e-6, "the server sprint count alone does not raise the speed");
        p.setSprinting(false);

        sprint.setDown(true);
        host.tick(40);
        assertEquals(2, count(SoundEvents.WARDEN_SONIC_BOOM), "super engages at 40 held client ticks");
        host.tick(1);
        assertEquals(0.01935f * 36, speed(), 1e-5);
        host.tick(40);
        assertEquals(2, count(SoundEvents.WARDEN_SONIC_BOOM), "sent once while held");

        sprint.setDown(false);
        host.tick(2);
        assertEquals(base, speed(), 1e-6);
    }
}
