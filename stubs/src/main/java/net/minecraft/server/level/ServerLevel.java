// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: blocks in a map over a flat generated ground,
// block entities in a map, entities and players in lists, ticked by the server; the chunks that differ from the ground
// are kept in region files.
package net.minecraft.server.level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.fabricmc.fabric.impl.networking.ClientboundDelivery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLevel extends Level implements WorldGenLevel, ServerLevelAccessor {
    private static final Logger LOGGER = LoggerFactory.getLogger("ServerLevel");
    /** Chunks within this many chunks of a player count as loaded. */
    private static final int LOADED_RADIUS = 8;
    private static final int MAX_LIGHT_REACH = 15;

    private final MinecraftServer server;
    private final WorldOptions worldOptions;
    private final ChunkGenerator generator;
    private final DimensionDataStorage dataStorage;
    private final RegionFileStorage chunkStorage;
    private final StructureManager structureManager = new StructureManager();

    /** Blocks that differ from the generated ground, by BlockPos.asLong(). */
    private final Map<Long, BlockState> blocks = new HashMap<>();
    /** For each column (x, z) the heights of its entries in {@link #blocks}. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    /** Light-emitting blocks and their emission. */
    private final Map<Long, Integer> lightSources = new HashMap<>();
    private final Map<Integer, BlockPos> breakingBlocks = new HashMap<>();

    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private long particlesSent;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, LevelData levelData, WorldOptions worldOptions,
                       ChunkGenerator generator, DimensionDataStorage dataStorage, RegionFileStorage chunkStorage) {
        super(dimension, levelData, false);
        this.server = server;
        this.worldOptions = worldOptions;
        this.generator = generator;
        this.dataStorage = dataStorage;
        this.chunkStorage = chunkStorage;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public StructureManager structureManager() { return structureManager; }

    public ChunkGenerator getChunkGenerator() { return generator; }

    /** The world seed, read through WorldOptions.seed() every time. */
    public long getSeed() { return worldOptions.seed(); }

    // ---- spawn (FixedWorld and ServerTemple reach these by reflection) ----

    public BlockPos getSharedSpawnPos() { return levelData.getSpawnPos(); }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        levelData.setSpawn(pos, angle);
    }

    public void setDayTime(long time) {
        levelData.setDayTime(time);
    }

    /** How hard the game is at a place (the stand-in has no difficulty setting). */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance();
    }

    // ---- blocks ----

    private static long columnKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : generator.getBaseState(pos.getY());
    }

    /**
     * The flags are ignored in this stub; unlike Minecraft, it makes no neighbour or shape
     * updates, calls no place or remove hooks and sends nothing to clients, and only records the
     * state, its block entity and its light.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        long key = pos.asLong();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return false;

        TreeSet<Integer> column = columns.computeIfAbsent(columnKey(pos.getX(), pos.getZ()), k -> new TreeSet<>());
        if (state.equals(generator.getBaseState(pos.getY()))) {
            blocks.remove(key);
            column.remove(pos.getY());
        } else {
            blocks.put(key, state);
            column.add(pos.getY());
        }

        BlockEntity oldEntity = blockEntities.get(key);
        if (oldEntity != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            blockEntities.remove(key);
            oldEntity = null;
        }
        if (oldEntity != null) {
            oldEntity.setBlockState(state);
        } else if (state.hasBlockEntity()) {
            BlockEntity created = state.getBlock().newBlockEntity(pos.immutable(), state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(key, created);
            }
        }

        int emission = state.getLightEmission();
        if (emission > 0) lightSources.put(key, emission);
        else lightSources.remove(key);
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    /** One above the highest block in the column that counts for the type (a torch is no motion-blocker). */
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        int groundTop = generator.getSurfaceY();
        TreeSet<Integer> column = columns.get(columnKey(x, z));
        if (column != null) {
            for (int y : column.descendingSet()) {
                if (y <= groundTop) break;
                if (type.isOpaque().test(blocks.get(BlockPos.asLong(x, y, z)))) return y + 1;
            }
        }
        for (int y = Math.min(groundTop, getMaxY()); y >= getMinY(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
        }
        return getMinY();
    }

    /** Tells clients a block changed; the integrated client reads this level directly, so nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /**
     * The position is only kept in a map here, while Minecraft also sends the crack stage to
     * nearby players.
     */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
        if (progress < 0 || progress >= 10) breakingBlocks.remove(breakerId);
        else breakingBlocks.put(breakerId, pos.immutable());
    }

    /** Removes the blocks in a sphere of the given radius (bedrock stays) unless the interaction is NONE/TRIGGER. */
    public void explode(Entity source, double x, double y, double z, float radius, Level.ExplosionInteraction interaction) {
        System.out.println(String.format(Locale.ROOT, "[explosion] @%.1f,%.1f,%.1f power=%.1f", x, y, z, radius));
        if (interaction == ExplosionInteraction.NONE || interaction == ExplosionInteraction.TRIGGER) return;
        // Unlike Minecraft's explosion, which casts rays weakened by blast resistance, hurts
        // entities and drops items, this stub removes every non-air, non-bedrock block whose
        // offset lies within the radius.
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.containing(x, y, z);
        int removed = 0;
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = centre.offset(dx, dy, dz);
                    BlockState s = getBlockState(p);
                    if (s.isAir() || s.is(Blocks.BEDROCK)) continue;
                    if (removeBlock(p, false)) removed++;
                }
            }
        }
        System.out.println("[explosion] " + removed + " blocks destroyed");
    }

    // ---- chunks: loaded near players ----

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        // Minecraft answers from the chunks its chunk source has loaded; here a chunk counts only
        // while it lies in the 17 by 17 square around a player, so a player at x = -1 (chunk -1)
        // covers chunks -9 to 7.
        for (ServerPlayer p : players) {
            BlockPos at = p.blockPosition();
            if (Math.abs((at.getX() >> 4) - chunkX) <= LOADED_RADIUS && Math.abs((at.getZ() >> 4) - chunkZ) <= LOADED_RADIUS) {
                return true;
            }
        }
        return false;
    }

    public LevelChunk getChunk(int chunkX, int chunkZ) {
        // Unlike Minecraft, which returns the stored chunk, each call builds a new LevelChunk
        // holding only the block entities in that chunk.
        Map<BlockPos, BlockEntity> inChunk = new LinkedHashMap<>();
        for (BlockEntity be : blockEntities.values()) {
            BlockPos p = be.getBlockPos();
            if (p.getX() >> 4 == chunkX && p.getZ() >> 4 == chunkZ) inChunk.put(p, be);
        }
        return new LevelChunk(inChunk);
    }

    // ---- chunk storage: every chunk holding a block that differs from the generated ground is saved whole ----

    /** Writes the changed chunks to the region files; chunks back to plain ground leave them. */
    public void saveChunks() {
        Set<ChunkPos> changed = new LinkedHashSet<>();
        for (long key : blocks.keySet()) changed.add(new ChunkPos(BlockPos.of(key)));
        List<CompoundTag> chunks = new ArrayList<>();
        for (ChunkPos pos : changed) chunks.add(SerializableChunkData.write(this, pos));
        try {
            chunkStorage.writeAll(chunks);
        } catch (IOException e) {
            LOGGER.error("Could not save the chunks of {}", this, e);
        }
    }

    /** Reads the chunks kept in the region files into the level. */
    public void loadChunks() {
        try {
            for (CompoundTag chunk : chunkStorage.readAll()) SerializableChunkData.read(this, chunk);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load the chunks of {}", this, e);
        }
    }

    // ---- light: block light falls off by one per block (no occlusion) ----

    @Override
    protected int getBlockLight(BlockPos pos) {
        // There is no light engine or opacity here: the brightest source minus its Manhattan
        // distance wins, so a source of 14 three blocks away gives 11, even through solid blocks.
        int best = 0;
        for (Map.Entry<Long, Integer> e : lightSources.entrySet()) {
            BlockPos src = BlockPos.of(e.getKey());
            int d = Math.abs(src.getX() - pos.getX()) + Math.abs(src.getY() - pos.getY()) + Math.abs(src.getZ() - pos.getZ());
            if (d > MAX_LIGHT_REACH) continue;
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    // ---- entities ----

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(players);
        return all;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || getEntity(entity.getUUID()) != null) return false;
        entities.add(entity);
        return true;
    }

    public Entity getEntity(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        for (Entity e : entities) if (!e.isRemoved() && e.getUUID().equals(uuid)) return e;
        return null;
    }

    /** A player entering this level (join, respawn). */
    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
    }

    /** One tick: every entity, then every player; removed entities are dropped. */
    public void tick() {
        // Minecraft's level tick also advances time and weather and runs block and fluid ticks,
        // but this one only ticks entities and players.
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.isRemoved()) e.tick();
        }
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (!p.isRemoved()) p.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- sound and particles ----

    @Override
    public void playSound(Player source, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
        // The sound is only printed; unlike Minecraft, no packet goes to nearby players, and the
        // source player and category are unused.
        System.out.println(String.format(Locale.ROOT, "[sound] %s @%.1f,%.1f,%.1f vol=%.2f pitch=%.2f",
                sound.location(), x, y, z, volume, pitch));
    }

    /** Particles are counted and shown to the players within 32 blocks (not printed); returns how many they reached. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        particlesSent += Math.max(1, count);
        ClientboundLevelParticlesPacket packet = new ClientboundLevelParticlesPacket(type, x, y, z, (float) xDist,
                (float) yDist, (float) zDist, (float) speed, count);
        int reached = 0;
        for (ServerPlayer p : players) {
            if (p.distanceToSqr(x, y, z) > 32.0 * 32.0) continue;
            ClientboundDelivery.deliverPacket(packet, p);
            reached++;
        }
        return reached;
    }

    public long getParticlesSent() {
        return particlesSent;
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension.identifier() + "]";
    }
}
