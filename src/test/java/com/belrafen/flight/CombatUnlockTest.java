/*
 * Tests the two combat unlocks: the realm, earned by a sword kill soon after a monster hits the
 * player, and draw, earned by three sword kills in a row within 100 ticks once the realm is open.
 * Helpers spawn a zombie at (2, 64, 0) to hit the player or to be killed by them, and count chat
 * lines by message key. flag() holds only when a key is set both at the top of the persistent data
 * and in its PlayerPersisted compound.
 */
package com.belrafen.flight;

import static com.belrafen.flight.AwakeningsTest.msg;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

class CombatUnlockTest {
    final Host host = new Host();

    List<String> chat() {
        return host.chat();
    }

    int count(String key) {
        // Counts exact matches of the resolved text, so repeats of one message can be checked.
        return Collections.frequency(chat(), msg(key));
    }

    /** A zombie hits the player for the given damage. */
    void hitBy(ServerPlayer p, float damage) {
        ServerLevel level = p.level();
        Zombie z = host.spawn(new Zombie(level), level, 2, 64, 0);
        // Clearing the hurt cooldown lets every call land as a fresh hit.
        p.invulnerableTime = 0;
        p.hurt(p.damageSources().mobAttack(z), damage);
    }

    /** The player kills a fresh zombie. */
    void kill(ServerPlayer p) {
        ServerLevel level = p.level();
        Zombie z = host.spawn(new Zombie(level), level, 2, 64, 0);
        // 100 damage kills the zombie in one hit; the assertion guards that.
        z.hurt(z.damageSources().playerAttack(p), 100);
        assertFalse(z.isAlive());
    }

    static boolean flag(ServerPlayer p, String key) {
        return p.getPersistentData().getBooleanOr(key, false)
                && p.getPersistentData().getCompoundOrEmpty("PlayerPersisted").getBooleanOr(key, false);
    }

    @Test
    void swordKillRightAfterAMonsterHitUnlocksTheRealm() {
        ServerPlayer p = host.join("Steve", true);
        host.give(p, Items.IRON_SWORD);
        hitBy(p, 2);
        // Ten ticks after a 2-damage hit is well inside the window.
        host.tick(10);
        kill(p);
        assertTrue(flag(p, "belrafen_unlocked"));
        assertEquals(1, count("unlocked"));
        ServerLevel level = p.level();
        // 64 ticks after the unlock the cinematic still emits particles; once they are cleared, 5
        // more ticks add none, so it has ended.
        host.tick(64);
        assertFalse(level.particles.isEmpty(), "the realm cinematic plays");
        level.particles.clear();
        host.tick(5);
        assertTrue(level.particles.isEmpty(), "and ends");
    }

    @Test
    void theWindowIsTheHitPlusTenTicksPerDamageThenSixty() {
        ServerPlayer p = host.join("Steve", true);
        host.give(p, Items.IRON_SWORD);
        hitBy(p, 2);
        // A 2-damage hit gives 2 × 10 + 60 = 80 ticks, so a kill 81 ticks later is too slow.
        host.tick(81);
        kill(p);
        assertEquals(1, count("too_slow"));
        assertFalse(p.getPersistentData().getBooleanOr("belrafen_unlocked", false));
        hitBy(p, 2);
        // Exactly 80 ticks is still inside the window.
        host.tick(80);
        kill(p);
        assertTrue(flag(p, "belrafen_unlocked"));
        assertEquals(1, count("too_slow"));
        assertEquals(1, count("unlocked"));
    }

    @Test
    void aSwordInEitherHandCountsAndNoSwordDoesNothing() {
        ServerPlayer p = host.join("Steve", true);
        host.give(p, Items.SHIELD);
        // With only a shield, the hit and the kill produce no chat at all.
        hitBy(p, 2);
        kill(p);
        assertTrue(chat().isEmpty());
        assertFalse(p.getPersistentData().getBooleanOr("belrafen_unlocked", false));
        // The earlier hit still counts because no ticks have passed; the kill with a sword in the
        // off hand unlocks.
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.GOLDEN_SWORD));
        kill(p);
        assertTrue(flag(p, "belrafen_unlocked"));
        assertEquals(1, count("unlocked"));
    }

    @Test
    void threeSwordKillsWithinHundredTicksUnlockDraw() {
        ServerPlayer p = host.join("Steve", true);
        host.give(p, Items.IRON_SWORD);
        host.command(p, "/belrafen unlock realm");
        kill(p);
        host.tick(101);
        kill(p); // the first kill has left the window
        assertEquals(0, count("streak_2"));
        host.tick(50);
        // This kill comes 50 ticks after the previous one, so it makes a streak of two.
        kill(p);
        assertEquals(1, count("streak_2"));
        assertFalse(p.getPersistentData().getBooleanOr("belrafen_draw_unlocked", false));
        // 49 more ticks puts the third kill 99 ticks after the streak's first, inside 100.
        host.tick(49);
        ServerLevel level = p.level();
        level.particles.clear();
        kill(p);
        assertTrue(flag(p, "belrafen_draw_unlocked"));
        assertEquals(1, count("draw_unlocked"));
        host.tick(1);
        // The draw cinematic starts within a tick of the unlock.
        assertFalse(level.particles.isEmpty(), "the draw cinematic plays");
        host.tick(101);
        kill(p);
        kill(p);
        // Once draw is unlocked, new streaks announce nothing more.
        assertEquals(1, count("streak_2"));
        assertEquals(1, count("draw_unlocked"));
    }

    @Test
    void realDamageRestartsTheStreak() {
        ServerPlayer p = host.join("Steve", true);
        host.give(p, Items.IRON_SWORD);
        host.command(p, "/belrafen unlock realm");
        kill(p);
        host.tick(1);
        kill(p);
        host.tick(1);
        hitBy(p, 0); // no real damage: the streak goes on
        host.tick(1);
        kill(p);
        assertTrue(flag(p, "belrafen_draw_unlocked"));

        ServerPlayer q = host.join("Alex", true);
        host.give(q, Items.IRON_SWORD);
        host.command(q, "/belrafen unlock realm");
        kill(q);
        host.tick(1);
        kill(q);
        host.tick(1);
        // One point of real damage restarts the streak, so this kill counts as the first of a new
        // one and two more are needed.
        hitBy(q, 1);
        host.tick(1);
        kill(q);
        assertFalse(q.getPersistentData().getBooleanOr("belrafen_draw_unlocked", false));
        host.tick(1);
        kill(q);
        host.tick(1);
        kill(q);
        assertTrue(flag(q, "belrafen_draw_unlocked"));
    }
}
