// Stand-in for Minecraft's Level: a dimension with entities, solid blocks, loaded chunks and game
// time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Set<BlockPos> solid = new HashSet<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public abstract boolean isClientSide();

    public abstract List<? extends Player> players();

    public long getGameTime() {
        return gameTime;
    }

    /** The highest block Y: 319 in the overworld, 255 in the nether and the end. */
    public int getMaxY() {
        return dimension == OVERWORLD ? 319 : 255;
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    /**
     * This stub always succeeds, even on a client level, while vanilla can refuse the entity, for
     * example when a join event is canceled.
     */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) found.add(e);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Makes the block at the position solid (the host builds walls with it). */
    public void setSolid(BlockPos pos) {
        solid.add(pos);
    }

    /** True when no solid block cell overlaps the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // This stub only counts whole cells marked by setSolid, while vanilla also tests real
        // block shapes, collidable entities and the world border.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (solid.contains(new BlockPos(x, y, z))) return false;
                }
            }
        }
        return true;
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(new ChunkPos(x, z));
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(new ChunkPos(x, z), k -> new LevelChunk());
    }

    /** Places a block entity, loading its chunk. */
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.getBlockPos();
        getChunk(pos.x() >> 4, pos.z() >> 4).getBlockEntities().put(pos, be);
    }
}
