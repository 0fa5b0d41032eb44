// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: one world (overworld, nether, end) in
// <gameDir>/saves/<worldName>, ticked on demand, firing Fabric's events in the game's order.
package net.minecraft.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.storage.RegionFileStorage;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    /** Op level of the player's commands in a world with cheats on; with cheats off the player has none. */
    private static final int PLAYER_PERMISSION_LEVEL = 2;

    private final Path worldDir;
    private final String worldName;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private LevelData levelData;
    private WorldOptions worldOptions;
    private RegistryAccess registryAccess;
    private StructureTemplateManager structureTemplateManager;
    private Commands commands;
    private int tickCount;
    private boolean running;
    private boolean allowCommands = true;

    public MinecraftServer(Path gameDir, String worldName) {
        this.worldName = worldName;
        this.worldDir = gameDir.resolve("saves").resolve(worldName);
    }

    // ---- start ----

    /** Loads (or creates) the world, builds the commands, then SERVER_STARTING and SERVER_STARTED. */
    public void startServer() {
        try {
            Files.createDirectories(worldDir);
            // Only writes the file; Minecraft also holds a lock on it, so a second server cannot
            // open the same world.
            Files.writeString(worldDir.resolve("session.lock"), "\u2603", StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create world folder " + worldDir, e);
        }
        CompoundTag data = readLevelDat();
        // The seed goes through WorldOptions.seed(), which the mod's mixin may redirect.
        worldOptions = new WorldOptions(data.getLongOr("Seed", defaultSeed(worldName)));
        long seed = worldOptions.seed();
        levelData = new LevelData(null, (float) data.getDoubleOr("SpawnAngle", 0.0),
                data.getLongOr("Time", 0L), data.getLongOr("DayTime", 0L));
        registryAccess = RegistryAccess.forServer();
        structureTemplateManager = new StructureTemplateManager();

        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        createLevel(Level.OVERWORLD, "", new ChunkGenerator(-64).layer(bedrock, 1)
                .layer(Blocks.STONE.defaultBlockState(), 123).layer(Blocks.DIRT.defaultBlockState(), 4)
                .layer(Blocks.GRASS_BLOCK.defaultBlockState(), 1));
        createLevel(Level.NETHER, "DIM-1", new ChunkGenerator(0).layer(bedrock, 1)
                .layer(Blocks.NETHERRACK.defaultBlockState(), 63).layer(Blocks.AIR.defaultBlockState(), 36)
                .layer(Blocks.NETHERRACK.defaultBlockState(), 23).layer(bedrock, 5));
        createLevel(Level.END, "DIM1", new ChunkGenerator(48).layer(Blocks.OBSIDIAN.defaultBlockState(), 1)
                .layer(Blocks.END_STONE.defaultBlockState(), 12));

        if (data.contains("SpawnY")) {
            levelData.setSpawn(new BlockPos(data.getIntOr("SpawnX", 0), data.getIntOr("SpawnY", 0), data.getIntOr("SpawnZ", 0)),
                    levelData.getSpawnAngle());
        } else {
            levelData.setSpawn(new BlockPos(0, overworld().getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0.0f);
        }
        writeLevelDat();
        LOGGER.info("Loaded world '{}' (seed {}) from {}", worldName, seed, worldDir);

        commands = new Commands(this);
        running = true;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        // The chunks are read once STARTING is over, as the game loads them after it.
        for (ServerLevel level : levels.values()) level.loadChunks();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    private void createLevel(ResourceKey<Level> key, String folder, ChunkGenerator generator) {
        Path dimDir = folder.isEmpty() ? worldDir : worldDir.resolve(folder);
        levels.put(key, new ServerLevel(this, key, levelData, worldOptions, generator,
                new DimensionDataStorage(dimDir.resolve("data")), new RegionFileStorage(dimDir.resolve("region"))));
    }

    /** A new world's seed: fixed for its name. */
    private static long defaultSeed(String worldName) {
        return worldName.hashCode() * 0x9E3779B97F4A7C15L;
    }

    // ---- level.dat: seed, spawn, clocks ----

    private CompoundTag readLevelDat() {
        Path file = worldDir.resolve("level.dat");
        if (!Files.isRegularFile(file)) return new CompoundTag();
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("Data");
        } catch (IOException e) {
            LOGGER.error("Could not read {}; starting from defaults", file, e);
            return new CompoundTag();
        }
    }

    private void writeLevelDat() {
        CompoundTag data = new CompoundTag();
        data.putString("LevelName", worldName);
        data.putLong("Seed", worldOptions.seed());
        BlockPos spawn = levelData.getSpawnPos();
        data.putInt("SpawnX", spawn.getX());
        data.putInt("SpawnY", spawn.getY());
        data.putInt("SpawnZ", spawn.getZ());
        data.putDouble("SpawnAngle", levelData.getSpawnAngle());
        data.putLong("Time", levelData.getGameTime());
        data.putLong("DayTime", levelData.getDayTime());
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        try {
            NbtIo.writeCompressed(root, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            LOGGER.error("Could not write level.dat in {}", worldDir, e);
        }
    }

    // ---- players ----

    /** One survival player (offline profile) at the world spawn in the overworld, or as saved when they left; fires JOIN. */
    public ServerPlayer addPlayer(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(id, name));
        BlockPos spawn = levelData.getSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.setYRot(levelData.getSpawnAngle());
        playerList.placeNewPlayer(player);
        return player;
    }

    /** Prints the line as everyone would see it, then fires CHAT_MESSAGE. */
    public void chat(ServerPlayer player, String text) {
        String name = player.getGameProfile().name();
        System.out.println("[chat] <" + name + "> " + text);
        PlayerChatMessage message = PlayerChatMessage.unsigned(player.getUUID(), text);
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(message, player,
                ChatType.bind(ChatType.CHAT, Component.literal(name)));
    }

    /** Runs a command line (no leading '/') as the player, at op level 2 when cheats are on. */
    public int performCommand(ServerPlayer player, String line) {
        return commands.performPrefixedCommand(
                new CommandSourceStack(this, player.level(), player, allowCommands ? PLAYER_PERMISSION_LEVEL : 0), line);
    }

    /** The world's "Allow Cheats": off, the player is no operator. */
    public void setAllowCommands(boolean allowCommands) {
        this.allowCommands = allowCommands;
    }

    public boolean isAllowCommands() {
        return allowCommands;
    }

    /** The player uses the held item on the top face of a block: UseBlockCallback first, then the block itself. */
    public void useItemOn(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false);
        InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, hit);
        if (result != InteractionResult.PASS) return;
        level.getBlockState(pos).useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit);
    }

    /** The player breaks a block: BEFORE (may cancel), the block removed, AFTER. Bedrock does not break. */
    public void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.is(Blocks.BEDROCK)) return;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity)) return;
        level.removeBlock(pos, false);
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    // ---- ticking ----

    /** One tick: dead players respawn, START_SERVER_TICK, clocks, every level and entity, END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        playerList.respawnDeadPlayers();
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        levelData.setGameTime(levelData.getGameTime() + 1);
        levelData.setDayTime(levelData.getDayTime() + 1);
        for (ServerLevel level : levels.values()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void runTicks(int n) {
        for (int i = 0; i < n; i++) tickServer();
    }

    // ---- stop and save ----

    /** SERVER_STOPPING, players saved as they leave, everything else saved, SERVER_STOPPED. */
    public void stopServer() {
        if (!running) return;
        running = false;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        saveEverything(false, true, true);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** Writes the players still online, every level's saved data and changed chunks, and level.dat. */
    public boolean saveEverything(boolean suppressLogs, boolean flush, boolean force) {
        // flush and force are ignored and the result is always true, unlike Minecraft, where they
        // control how the chunks are written.
        playerList.saveAll();
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.saveChunks();
        }
        writeLevelDat();
        if (!suppressLogs) LOGGER.info("Saved the world '{}'", worldName);
        return true;
    }

    /** Runs the task on the server's thread and waits for it; here the server ticks on the host's one thread. */
    public void executeBlocking(Runnable task) {
        task.run();
    }

    // ---- accessors ----

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public Commands getCommands() { return commands; }

    /** The template manager (StructureSpawner finds this by reflection). */
    public StructureTemplateManager getStructureManager() { return structureTemplateManager; }

    /** A path inside the world folder (WorldCopy finds this by reflection). */
    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }
}
