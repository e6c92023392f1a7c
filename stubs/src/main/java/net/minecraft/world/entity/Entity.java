// Stand-in for Minecraft's Entity: id, UUID, level, position, motion, fall distance, fire and
// NeoForge's persistent data. A host or test sets position, ground, water, lava, sprint and sneak.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    private double x, y, z;
    public double xOld, yOld, zOld;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    public double fallDistance;
    public int tickCount;
    protected final float width, height;
    private boolean onGround, sprinting, shiftKeyDown, invulnerable, removed;
    /** Host-set: the entity stands in water or lava. */
    public boolean inWater, inLava;
    private int remainingFireTicks;
    private CompoundTag persistentData = new CompoundTag();
    protected final RandomSource random = RandomSource.create();

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    /**
     * The entity's level. Generic, so that it reads as a ServerLevel where the caller wants one (as
     * ServerPlayer.level() does in the game) while the mod's "level() instanceof ServerLevel"
     * checks still compile on Java 17.
     */
    @SuppressWarnings("unchecked")
    public <L extends Level> L level() { return (L) level; }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public double getEyeY() { return y + height * 0.9; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public float getBbHeight() { return height; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        xOld = x;
        yOld = y;
        zOld = z;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The unit vector the entity looks along, from its pitch and yaw in degrees. */
    public Vec3 getLookAngle() {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }

    public void push(double dx, double dy, double dz) {
        deltaMovement = deltaMovement.add(dx, dy, dz);
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isInWater() { return inWater; }
    public boolean isInLava() { return inLava; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }

    /** Struck by a lightning bolt: set alight and hurt for 5. */
    public void thunderHit(ServerLevel level, LightningBolt bolt) {
        remainingFireTicks = remainingFireTicks == 0 ? 160 : remainingFireTicks + 1;
        hurt(damageSources().lightningBolt(), 5.0F);
    }

    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    /** NeoForge's per-entity persistent data. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPersistentData(CompoundTag data) {
        persistentData = data;
    }

    /** One game tick: remembers the old position and counts fire down. */
    public void tick() {
        xOld = x;
        yOld = y;
        zOld = z;
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
}
