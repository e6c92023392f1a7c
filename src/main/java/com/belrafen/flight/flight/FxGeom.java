/*
 * Static helpers that turn shape parameters into sendParticles calls on a ServerLevel. Most of
 * them compute evenly spaced positions from an angle i*360/n or a fraction i/n, and send one
 * particle per position with zero offset and zero speed so it lands exactly on the shape. The
 * burst helpers instead pass a count and spread and let sendParticles scatter the particles.
 * Higher-level helpers build on lower ones: ring underlies runeRing, sparkRing, nautilusGround,
 * groundRing and dome; line underlies polygon and star; climax combines poofBurst, tripleSweep and
 * raw bursts. Several of the loop helpers pass their count through dens first.
 */
package com.belrafen.flight.flight;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

/**
 * Shared geometry helpers for cinematics.
 * Pattern math built on ServerLevel.sendParticles.
 */
public final class FxGeom {

    private FxGeom() {}

    // Particle density hook; currently passes the count through unchanged
    private static int dens(int n) {
        return n;
    }

    /** Horizontal circle of particles. */
    public static void ring(ServerLevel lvl, double cx, double cy, double cz,
                            double r, int n, ParticleOptions p, double spin) {
        n = dens(n);
        for (int i = 0; i < n; i++) {
            // The step is in degrees and converted to radians, but spin is added afterwards, so
            // spin is in radians; for example, n = 4 with spin 0 places particles at 0, 90, 180
            // and 270 degrees.
            double a = Math.toRadians(i * 360.0 / n) + spin;
            lvl.sendParticles(p, cx + Math.cos(a) * r, cy, cz + Math.sin(a) * r, 1, 0, 0, 0, 0.0);
        }
    }

    /** A DustParticleOptions ring in a given RGB color/size. */
    public static void bigRing(ServerLevel lvl, double cx, double cy, double cz,
                               double r, int n, float cr, float cg, float cb, float scale, double spin) {
        DustParticleOptions dust = new DustParticleOptions(
            ((int)(cr * 255) << 16) | ((int)(cg * 255) << 8) | (int)(cb * 255), scale);
        n = dens(n);
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(i * 360.0 / n) + spin;
            lvl.sendParticles(dust, cx + Math.cos(a) * r, cy, cz + Math.sin(a) * r, 1, 0, 0, 0, 0.0);
        }
    }

    /** Vertical pillar column of colored particles. */
    public static void bigPillar(ServerLevel lvl, double x, double y, double z,
                                 double h, int n, float cr, float cg, float cb, float scale) {
        DustParticleOptions dust = new DustParticleOptions(
            ((int)(cr * 255) << 16) | ((int)(cg * 255) << 8) | (int)(cb * 255), scale);
        n = dens(n);
        // The loop stops at i < n, so the top y + h is never reached; with h = 10 and n = 40,
        // particles sit at y, y + 0.25, and so on up to y + 9.75.
        for (int i = 0; i < n; i++)
            lvl.sendParticles(dust, x, y + h * i / n, z, 1, 0, 0, 0, 0.0);
    }

    /** Straight line between two points. */
    public static void line(ServerLevel lvl, double x1, double y1, double z1,
                            double x2, double y2, double z2, int n, ParticleOptions p) {
        n = dens(n);
        // The loop runs to i <= n, which gives n + 1 particles including both endpoints; n must be
        // at least 1 so that f is a real fraction.
        for (int i = 0; i <= n; i++) {
            double f = (double) i / n;
            lvl.sendParticles(p,
                x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, z1 + (z2 - z1) * f,
                1, 0, 0, 0, 0.0);
        }
    }

    /** Rising particle / light pillar. */
    public static void pillar(ServerLevel lvl, double x, double y, double z,
                              double h, int n, ParticleOptions p) {
        n = dens(n);
        // Unlike bigPillar, this includes the top point y + h, so it sends n + 1 particles.
        for (int i = 0; i <= n; i++)
            lvl.sendParticles(p, x, y + h * i / n, z, 1, 0, 0, 0, 0.0);
    }

    /** Rotating helix with the given number of strands. */
    public static void helix(ServerLevel lvl, double cx, double cy, double cz,
                             double r, double h, int n, ParticleOptions p,
                             double spin, int strands) {
        n = dens(n);
        for (int s = 0; s < strands; s++) {
            // Each strand starts offset by 360/strands degrees plus spin.
            double off = Math.toRadians(s * 360.0 / strands) + spin;
            for (int i = 0; i <= n; i++) {
                double f = (double) i / n;
                // Along each strand the angle sweeps 720 degrees, so every strand makes two full
                // turns over height h.
                double a = Math.toRadians(f * 720.0) + off;
                lvl.sendParticles(p,
                    cx + Math.cos(a) * r, cy + f * h, cz + Math.sin(a) * r,
                    1, 0, 0, 0, 0.0);
            }
        }
    }

    /** Regular polygon outline at a given height. */
    public static void polygon(ServerLevel lvl, double cx, double cy, double cz,
                               double r, int points, ParticleOptions p, double spin) {
        // All corners are computed first so that each edge can join corner i to corner i + 1.
        double[] xs = new double[points], zs = new double[points];
        for (int i = 0; i < points; i++) {
            double a = Math.toRadians(i * 360.0 / points) + spin;
            xs[i] = cx + Math.cos(a) * r;
            zs[i] = cz + Math.sin(a) * r;
        }
        for (int i = 0; i < points; i++) {
            // The modulo closes the outline by joining the last corner back to corner 0; each edge
            // is a 9-particle line, so each corner gets a particle from both adjacent edges.
            int j = (i + 1) % points;
            line(lvl, xs[i], cy, zs[i], xs[j], cy, zs[j], 8, p);
        }
    }

    /** Star outline. */
    public static void star(ServerLevel lvl, double cx, double cy, double cz,
                            double r, int points, ParticleOptions p, double spin) {
        double[] xs = new double[points], zs = new double[points];
        for (int i = 0; i < points; i++) {
            double a = Math.toRadians(i * 360.0 / points) + spin;
            xs[i] = cx + Math.cos(a) * r;
            zs[i] = cz + Math.sin(a) * r;
        }
        int step = points >= 5 ? 2 : 1; // connect every Nth point -> star shape
        for (int i = 0; i < points; i++) {
            // With 5 points, step 2 visits 0, 2, 4, 1, 3 and back to 0, one continuous pentagram.
            // With 6 points it draws two triangles, 0-2-4 and 1-3-5. Below 5 points it draws the
            // plain polygon.
            int j = (i + step) % points;
            line(lvl, xs[i], cy, zs[i], xs[j], cy, zs[j], 8, p);
        }
    }

    /** Dome — stacked rings shrinking upward. */
    public static void dome(ServerLevel lvl, double cx, double cy, double cz,
                            double r, int layers, ParticleOptions p, double spin) {
        for (int l = 0; l < layers; l++) {
            double f = (double) l / layers;
            // f runs from 0 to (layers - 1) / layers, so the radius follows cosine and the height
            // follows sine over a quarter circle. The layers therefore trace a hemisphere whose
            // peak at height r is never drawn.
            double rr = r * Math.cos(f * Math.PI / 2.0);
            double hh = r * Math.sin(f * Math.PI / 2.0);
            // Each ring gets 12 particles per block of radius, with a floor of 8; for example, a
            // base layer of r = 2 gets 24. Each layer turns 0.2 radians further than the one
            // below.
            ring(lvl, cx, cy + hh, cz, rr, Math.max(8, (int)(rr * 12)), p, spin + l * 0.2);
        }
    }

    /** Tentacle / rope — sways while rising. */
    public static void tentacle(ServerLevel lvl, double x, double y, double z,
                                double h, double sway, int n, ParticleOptions p, double phase) {
        n = dens(n);
        for (int i = 0; i <= n; i++) {
            double f = (double) i / n;
            // The sideways offset is multiplied by f, so the base stays at (x, z) and the sway
            // grows toward the top. The z offset uses a different frequency, 5 instead of 6, and
            // 40% of the amplitude, so the tip traces a curve rather than a flat wave.
            double w = Math.sin(f * 6.0 + phase) * sway * f;
            lvl.sendParticles(p,
                x + w, y + f * h, z + Math.cos(f * 5.0 + phase) * sway * f * 0.4,
                1, 0, 0, 0, 0.0);
        }
    }

    /** Fog ground cover, spread out evenly. */
    public static void fog(ServerLevel lvl, double cx, double cy, double cz,
                           ParticleOptions p, int perTick, double spread) {
        // All perTick particles are sent in one call, scattered by spread on x and z and by 0.8
        // vertically around a point 0.9 above cy.
        lvl.sendParticles(p, cx, cy + 0.9, cz, perTick, spread, 0.8, spread, 0.015);
    }

    // ── Higher-level primitives ─────────────────────────────────────────

    /** Enchantment rune ring — orbiting glyph particles. */
    public static void runeRing(ServerLevel lvl, double cx, double cy, double cz,
                                double r, int n, double spin) {
        ring(lvl, cx, cy, cz, r, n, ParticleTypes.ENCHANT, spin);
    }

    /** Enchantment rune column rising — spiral of glyphs. */
    public static void runeClimb(ServerLevel lvl, double x, double y, double z, double h, int n, double phase) {
        n = dens(n);
        for (int i = 0; i < n; i++) {
            double f = (double) i / n;
            // The glyphs make one and a half turns (540 degrees) at a 0.45-block radius over
            // height h. Because i < n, the top is never reached, and phase rotates the whole
            // spiral.
            double a = Math.toRadians(f * 540.0) + phase;
            lvl.sendParticles(ParticleTypes.ENCHANT,
                x + Math.cos(a) * 0.45, y + f * h, z + Math.sin(a) * 0.45, 1, 0, 0, 0, 0.0);
        }
    }

    /** Ring of sparks at a center. */
    public static void sparkRing(ServerLevel lvl, double cx, double cy, double cz, double r, int n) {
        // Spin is fixed at 0, so repeated calls land on the same positions.
        ring(lvl, cx, cy, cz, r, n, ParticleTypes.WAX_OFF, 0.0);
    }

    /** Nautilus ring just above the ground. */
    public static void nautilusGround(ServerLevel lvl, double cx, double cy, double cz, double r, int n, double spin) {
        // Raised 0.25 above cy, the same offset groundRing uses.
        ring(lvl, cx, cy + 0.25, cz, r, n, ParticleTypes.NAUTILUS, spin);
    }

    /** Generic ground ring with a chosen particle. */
    public static void groundRing(ServerLevel lvl, double cx, double cy, double cz, double r, int n, ParticleOptions p, double spin) {
        ring(lvl, cx, cy + 0.25, cz, r, n, p, spin);
    }

    /** Rising dust around a caster. */
    public static void stardust(ServerLevel lvl, double cx, double cy, double cz, ParticleOptions p, int n, double spread) {
        lvl.sendParticles(p, cx, cy + 1.0, cz, n, spread, 1.0, spread, 0.02);
    }

    /** Single poof at a position. */
    public static void poofPuff(ServerLevel lvl, double cx, double cy, double cz) {
        lvl.sendParticles(ParticleTypes.POOF, cx, cy + 1.0, cz, 1, 0.35, 0.4, 0.35, 0.01);
    }

    /** Burst of poof at the climax. */
    public static void poofBurst(ServerLevel lvl, double cx, double cy, double cz, int n, double spread) {
        lvl.sendParticles(ParticleTypes.POOF, cx, cy + 1.2, cz, n, spread, 1.1, spread, 0.06);
    }

    /** Three sword-sweeps at 120deg — the climax impact. */
    public static void tripleSweep(ServerLevel lvl, double cx, double cy, double cz, double r) {
        for (int i = 0; i < 3; i++) {
            // The angles are fixed at 0, 120 and 240 degrees with no spin parameter.
            double a = Math.toRadians(i * 120.0);
            lvl.sendParticles(ParticleTypes.SWEEP_ATTACK,
                cx + Math.cos(a) * r, cy, cz + Math.sin(a) * r, 1, 0, 0, 0, 0.0);
        }
    }

    /** Full climax burst: explosion + glyph shell + primary particle + sparks. */
    public static void climax(ServerLevel lvl, double cx, double cy, double cz,
                              ParticleOptions base, int baseN, double baseSpread,
                              ParticleOptions spark, int sparkN) {
        // Order of emission: one explosion emitter, 16 poofs, three sweeps at radius 2.4, 45
        // enchant glyphs and 22 witch particles, then the caller's base and spark bursts. Only the
        // base burst uses a caller-chosen spread; the spark spread is fixed at 2.0.
        lvl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, cx, cy + 1.4, cz, 1, 0, 0, 0, 0.0);
        poofBurst(lvl, cx, cy, cz, 16, 3.2);
        tripleSweep(lvl, cx, cy + 1.1, cz, 2.4);
        lvl.sendParticles(ParticleTypes.ENCHANT, cx, cy + 1.5, cz, 45, 2.5, 1.4, 2.5, 0.1);
        lvl.sendParticles(ParticleTypes.WITCH,   cx, cy + 1.2, cz, 22, 2.2, 1.1, 2.2, 0.02);
        lvl.sendParticles(base, cx, cy + 1.4, cz, baseN, baseSpread, 1.2, baseSpread, 0.03);
        lvl.sendParticles(spark, cx, cy + 1.2, cz, sparkN, 2.0, 1.0, 2.0, 0.05);
    }
}
