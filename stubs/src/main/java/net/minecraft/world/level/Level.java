// Stand-in for Minecraft's net.minecraft.world.level.Level: what server and client levels share (dimension, clocks,
// light, entity queries over the subclass's storage).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelHeightAccessor {
    private static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_end"));

    /** What an explosion may break: NONE and TRIGGER leave blocks alone. */
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    protected final ResourceKey<Level> dimension;
    protected final LevelData levelData;
    private final boolean clientSide;
    public final RandomSource random = RandomSource.create();
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, LevelData levelData, boolean clientSide) {
        this.dimension = dimension;
        this.levelData = levelData;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public LevelData getLevelData() { return levelData; }
    public RandomSource getRandom() { return random; }
    public long getGameTime() { return levelData.getGameTime(); }
    public long getDayTime() { return levelData.getDayTime(); }

    /** The server running this level; null on a client level. */
    public MinecraftServer getServer() { return null; }

    /** The dimension's type: only the nether has a ceiling (its bedrock roof). */
    public DimensionType dimensionType() { return new DimensionType(NETHER.equals(dimension)); }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- height: the overworld spans -64..319, the nether and the end 0..255 ----

    @Override
    public int getMinY() { return OVERWORLD.equals(dimension) ? -64 : 0; }

    @Override
    public int getHeight() { return OVERWORLD.equals(dimension) ? 384 : 256; }

    // ---- blocks (storage lives in the subclass) ----

    public abstract BlockState getBlockState(BlockPos pos);

    /** flags as in the game (1 = neighbours, 2 = clients); returns false when nothing changed. */
    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public abstract BlockEntity getBlockEntity(BlockPos pos);

    /** The first free y above the column's top non-air block. */
    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Ignores isMoving and any fluid. The game leaves the fluid's block, so a waterlogged
        // block becomes water, and adds flag 64 when moving.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Breaks the block (no item drops in the stand-in); false when it was already air. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        // No break sound or particles as in the game.
        if (getBlockState(pos).isAir()) return false;
        return removeBlock(pos, false);
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Every chunk counts as loaded here.
     */
    public boolean hasChunk(int chunkX, int chunkZ) { return true; }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos.getY()) && hasChunkAt(pos);
    }

    // ---- time and light ----

    /** Day in the overworld from dawn (23000) to dusk (13000); the nether and the end have no sun. */
    public boolean isBrightOutside() {
        // Ignores weather; in the game a thunderstorm makes it dark by day.
        if (!OVERWORLD.equals(dimension)) return false;
        long t = Math.floorMod(getDayTime(), 24000L);
        return t < 13000L || t >= 23000L;
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    /** SKY: 15 under open sky in the overworld, else 0. BLOCK: from the subclass's light sources. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Light does not spread: any cover gives 0 sky light, unlike the game, where light also
        // spreads sideways.
        if (layer == LightLayer.SKY) return OVERWORLD.equals(dimension) && canSeeSky(pos) ? 15 : 0;
        return getBlockLight(pos);
    }

    protected int getBlockLight(BlockPos pos) { return 0; }

    /** Sky light dimmed at night (by 11), or block light if brighter. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int sky = getBrightness(LightLayer.SKY, pos) - (isBrightOutside() ? 0 : 11);
        return Math.max(sky, getBrightness(LightLayer.BLOCK, pos));
    }

    // ---- entities ----

    public abstract List<? extends Player> players();

    /** Every entity in the level, players included. */
    public abstract Iterable<Entity> getAllEntities();

    public abstract boolean addFreshEntity(Entity entity);

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || !type.isInstance(e)) continue;
            T t = type.cast(e);
            if (e.getBoundingBox().intersects(box) && filter.test(t)) out.add(t);
        }
        return out;
    }

    // ---- sound ----

    public abstract void playSound(Player source, double x, double y, double z, SoundEvent sound, SoundSource category,
                                   float volume, float pitch);

    public void playSound(Player source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, category, volume, pitch);
    }
}
