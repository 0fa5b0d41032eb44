// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the vanilla blocks the mod (and the flat world) use,
// each registered in BuiltInRegistries.BLOCK under its vanilla id.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block.Properties;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class Blocks {
    public static final Block AIR = register("air", p(SoundType.STONE).air());
    /**
     * Water and lava are plain blocks here with no level property, whereas Minecraft's liquid
     * blocks carry a level from 0 to 15.
     */
    public static final Block WATER = register("water", p(SoundType.STONE).liquid());
    public static final Block LAVA = register("lava", p(SoundType.STONE).liquid().lightLevel(15));
    // stone and masonry
    public static final Block STONE = register("stone", p(SoundType.STONE));
    public static final Block GRANITE = register("granite", p(SoundType.STONE));
    public static final Block ANDESITE = register("andesite", p(SoundType.STONE));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", p(SoundType.STONE));
    public static final Block SMOOTH_STONE = register("smooth_stone", p(SoundType.STONE));
    public static final Block COBBLESTONE = register("cobblestone", p(SoundType.STONE));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", p(SoundType.STONE));
    public static final Block STONE_BRICKS = register("stone_bricks", p(SoundType.STONE));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", p(SoundType.STONE));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", p(SoundType.STONE));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", p(SoundType.STONE));
    /**
     * Slabs get no type or waterlogged state here, so each has a single form; Minecraft's slabs
     * switch between bottom, top and double.
     */
    public static final Block STONE_BRICK_SLAB = register("stone_brick_slab", see(SoundType.STONE));
    public static final Block SMOOTH_STONE_SLAB = register("smooth_stone_slab", see(SoundType.STONE));
    /**
     * Stairs keep only a facing here; Minecraft's also carry half, shape and waterlogged states.
     */
    public static final Block STONE_BRICK_STAIRS = register("stone_brick_stairs", facing(see(SoundType.STONE)));
    public static final Block STONE_BRICK_WALL = register("stone_brick_wall", see(SoundType.STONE));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", p(SoundType.DEEPSLATE_BRICKS));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", p(SoundType.DEEPSLATE_BRICKS));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", p(SoundType.DEEPSLATE_TILES));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", p(SoundType.POLISHED_DEEPSLATE));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", p(SoundType.DEEPSLATE_BRICKS));
    public static final Block BLACKSTONE = register("blackstone", p(SoundType.STONE));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", p(SoundType.STONE));
    public static final Block BASALT = register("basalt", p(SoundType.BASALT));
    public static final Block BEDROCK = register("bedrock", p(SoundType.STONE));
    public static final Block OBSIDIAN = register("obsidian", p(SoundType.STONE));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", p(SoundType.STONE).lightLevel(10));
    public static final Block NETHERRACK = register("netherrack", p(SoundType.NETHERRACK));
    public static final Block NETHER_BRICKS = register("nether_bricks", p(SoundType.NETHER_BRICKS));
    public static final Block SOUL_SAND = register("soul_sand", p(SoundType.SOUL_SAND));
    public static final Block MAGMA_BLOCK = register("magma_block", p(SoundType.STONE).lightLevel(3));
    public static final Block QUARTZ_BLOCK = register("quartz_block", p(SoundType.STONE));
    public static final Block BLACK_CONCRETE = register("black_concrete", p(SoundType.STONE));
    public static final Block RED_CONCRETE = register("red_concrete", p(SoundType.STONE));
    public static final Block BONE_BLOCK = register("bone_block", p(SoundType.BONE_BLOCK));
    public static final Block AMETHYST_BLOCK = register("amethyst_block", p(SoundType.AMETHYST));
    // ground
    public static final Block GRASS_BLOCK = register("grass_block", p(SoundType.GRASS));
    public static final Block DIRT = register("dirt", p(SoundType.GRAVEL));
    public static final Block COARSE_DIRT = register("coarse_dirt", p(SoundType.GRAVEL));
    public static final Block PODZOL = register("podzol", p(SoundType.GRASS));
    public static final Block MOSS_BLOCK = register("moss_block", p(SoundType.MOSS));
    public static final Block SAND = register("sand", p(SoundType.SAND));
    public static final Block GRAVEL = register("gravel", p(SoundType.GRAVEL));
    /**
     * This snow layer has no layers property, unlike Minecraft's, which stacks one to eight layers
     * in one block.
     */
    public static final Block SNOW = register("snow", thin(SoundType.SNOW).replaceable());
    public static final Block SNOW_BLOCK = register("snow_block", p(SoundType.SNOW));
    public static final Block SCULK = register("sculk", p(SoundType.SCULK));
    public static final Block SCULK_CATALYST = register("sculk_catalyst", p(SoundType.SCULK_CATALYST).lightLevel(6).blockEntity(BlockEntity::new));
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", see(SoundType.SCULK_SHRIEKER).blockEntity(BlockEntity::new));
    public static final Block WITHER_ROSE = register("wither_rose", thin(SoundType.GRASS));
    public static final Block SPONGE = register("sponge", p(SoundType.GRASS));
    // wood
    public static final Block OAK_LOG = register("oak_log", p(SoundType.WOOD));
    public static final Block SPRUCE_LOG = register("spruce_log", p(SoundType.WOOD));
    public static final Block DARK_OAK_LOG = register("dark_oak_log", p(SoundType.WOOD));
    public static final Block OAK_LEAVES = register("oak_leaves", see(SoundType.GRASS));
    public static final Block STRIPPED_OAK_LOG = register("stripped_oak_log", p(SoundType.WOOD));
    public static final Block OAK_PLANKS = register("oak_planks", p(SoundType.WOOD));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", p(SoundType.WOOD));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", p(SoundType.WOOD));
    public static final Block OAK_SLAB = register("oak_slab", see(SoundType.WOOD));
    public static final Block SPRUCE_SLAB = register("spruce_slab", see(SoundType.WOOD));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", see(SoundType.WOOD));
    public static final Block OAK_STAIRS = register("oak_stairs", facing(see(SoundType.WOOD)));
    public static final Block SPRUCE_STAIRS = register("spruce_stairs", facing(see(SoundType.WOOD)));
    public static final Block DARK_OAK_STAIRS = register("dark_oak_stairs", facing(see(SoundType.WOOD)));
    public static final Block OAK_FENCE = register("oak_fence", see(SoundType.WOOD));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", FenceGateBlock::new, p(SoundType.WOOD));
    public static final Block OAK_DOOR = register("oak_door", pr -> new DoorBlock("wooden_door", pr), p(SoundType.WOOD));
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", TrapDoorBlock::new, p(SoundType.WOOD));
    /**
     * This standing sign has no rotation state, unlike Minecraft's, which can face one of sixteen
     * directions.
     */
    public static final Block OAK_SIGN = register("oak_sign", thin(SoundType.WOOD).blockEntity(SignBlockEntity::new));
    public static final Block BOOKSHELF = register("bookshelf", p(SoundType.WOOD));
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf",
            facing(p(SoundType.CHISELED_BOOKSHELF)).blockEntity(BlockEntity::new));
    // workstations and containers
    public static final Block CHEST = register("chest", facing(see(SoundType.WOOD)).blockEntity(ChestBlockEntity::new));
    public static final Block BARREL = register("barrel", p(SoundType.WOOD).state(BlockStateProperties.FACING, Direction.NORTH)
            .state(BlockStateProperties.OPEN, false).blockEntity(BarrelBlockEntity::new));
    public static final Block CRAFTING_TABLE = register("crafting_table", p(SoundType.WOOD));
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", p(SoundType.WOOD));
    public static final Block FLETCHING_TABLE = register("fletching_table", p(SoundType.WOOD));
    public static final Block SMITHING_TABLE = register("smithing_table", p(SoundType.WOOD));
    public static final Block LOOM = register("loom", facing(p(SoundType.WOOD)));
    public static final Block COMPOSTER = register("composter", see(SoundType.WOOD));
    public static final Block LECTERN = register("lectern", facing(see(SoundType.WOOD)).blockEntity(BlockEntity::new));
    public static final Block FURNACE = register("furnace", lit(facing(p(SoundType.STONE)), false).lightLevel(13).blockEntity(FurnaceBlockEntity::new));
    public static final Block BLAST_FURNACE = register("blast_furnace",
            lit(facing(p(SoundType.STONE)), false).lightLevel(13).blockEntity(FurnaceBlockEntity::new));
    public static final Block BREWING_STAND = register("brewing_stand", see(SoundType.METAL).lightLevel(1).blockEntity(BlockEntity::new));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", see(SoundType.STONE).lightLevel(7).blockEntity(BlockEntity::new));
    public static final Block ANVIL = register("anvil", facing(see(SoundType.ANVIL)));
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", facing(see(SoundType.ANVIL)));
    public static final Block CAULDRON = register("cauldron", see(SoundType.METAL));
    public static final Block BELL = register("bell", facing(see(SoundType.ANVIL)).blockEntity(BlockEntity::new));
    public static final Block LODESTONE = register("lodestone", p(SoundType.LODESTONE));
    public static final Block DECORATED_POT = register("decorated_pot", facing(see(SoundType.DECORATED_POT)).blockEntity(BlockEntity::new));
    public static final Block RED_BED = register("red_bed", BedBlock::new, facing(see(SoundType.WOOD)).state(BlockStateProperties.BED_PART, BedPart.FOOT)
            .blockEntity(BlockEntity::new));
    public static final Block RED_WOOL = register("red_wool", p(SoundType.WOOL));
    public static final Block SKELETON_SKULL = register("skeleton_skull", see(SoundType.STONE).blockEntity(BlockEntity::new));
    public static final Block COBWEB = register("cobweb", thin(SoundType.COBWEB));
    // light
    public static final Block TORCH = register("torch", thin(SoundType.WOOD).lightLevel(14));
    public static final Block SOUL_TORCH = register("soul_torch", thin(SoundType.WOOD).lightLevel(10));
    public static final Block REDSTONE_TORCH = register("redstone_torch", lit(thin(SoundType.WOOD), true).lightLevel(7));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", lit(facing(thin(SoundType.WOOD)), true).lightLevel(7).noItem());
    public static final Block LANTERN = register("lantern", see(SoundType.LANTERN).lightLevel(15));
    public static final Block SOUL_LANTERN = register("soul_lantern", see(SoundType.LANTERN).lightLevel(10));
    public static final Block SEA_LANTERN = register("sea_lantern", p(SoundType.GLASS).lightLevel(15));
    public static final Block REDSTONE_LAMP = register("redstone_lamp", lit(p(SoundType.GLASS), false).lightLevel(15));
    public static final Block END_ROD = register("end_rod", see(SoundType.WOOD).lightLevel(14).state(BlockStateProperties.FACING, Direction.UP));
    /**
     * Gives a fixed 3 when lit, as there is no candle count; Minecraft's candle gives 3 for each
     * candle in the block.
     */
    public static final Block CANDLE = register("candle", lit(see(SoundType.CANDLE), false).lightLevel(3));
    public static final Block CAMPFIRE = register("campfire", lit(facing(see(SoundType.WOOD)), true).lightLevel(15).blockEntity(BlockEntity::new));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", lit(facing(see(SoundType.WOOD)), true).lightLevel(10).blockEntity(BlockEntity::new));
    // glass and metal
    public static final Block GLASS = register("glass", see(SoundType.GLASS));
    public static final Block TINTED_GLASS = register("tinted_glass", see(SoundType.GLASS));
    public static final Block GLASS_PANE = register("glass_pane", IronBarsBlock::new, p(SoundType.GLASS));
    public static final Block CYAN_STAINED_GLASS = register("cyan_stained_glass", StainedGlassBlock::new, p(SoundType.GLASS));
    public static final Block BROWN_STAINED_GLASS = register("brown_stained_glass", StainedGlassBlock::new, p(SoundType.GLASS));
    public static final Block GRAY_STAINED_GLASS = register("gray_stained_glass", StainedGlassBlock::new, p(SoundType.GLASS));
    public static final Block LIGHT_GRAY_STAINED_GLASS = register("light_gray_stained_glass", StainedGlassBlock::new, p(SoundType.GLASS));
    public static final Block YELLOW_STAINED_GLASS = register("yellow_stained_glass", StainedGlassBlock::new, p(SoundType.GLASS));
    public static final Block IRON_BARS = register("iron_bars", IronBarsBlock::new, p(SoundType.METAL));
    public static final Block IRON_BLOCK = register("iron_block", p(SoundType.METAL));
    public static final Block GOLD_BLOCK = register("gold_block", p(SoundType.METAL));
    public static final Block DIAMOND_BLOCK = register("diamond_block", p(SoundType.METAL));
    public static final Block EMERALD_BLOCK = register("emerald_block", p(SoundType.METAL));
    public static final Block LAPIS_BLOCK = register("lapis_block", p(SoundType.STONE));
    public static final Block COAL_BLOCK = register("coal_block", p(SoundType.STONE));
    public static final Block NETHERITE_BLOCK = register("netherite_block", p(SoundType.NETHERITE_BLOCK));
    public static final Block COPPER_BLOCK = register("copper_block", p(SoundType.COPPER));
    public static final Block WAXED_COPPER_BLOCK = register("waxed_copper_block", p(SoundType.COPPER));
    // redstone and technical
    public static final Block REDSTONE_WIRE = register("redstone_wire", thin(SoundType.STONE).noItem());
    public static final Block RAIL = register("rail", thin(SoundType.METAL));
    public static final Block PISTON = register("piston", PistonBaseBlock::new, p(SoundType.STONE));
    public static final Block PISTON_HEAD = register("piston_head", see(SoundType.STONE).state(BlockStateProperties.FACING, Direction.NORTH).noItem());
    public static final Block COMMAND_BLOCK = register("command_block", command());
    public static final Block CHAIN_COMMAND_BLOCK = register("chain_command_block", command());
    public static final Block REPEATING_COMMAND_BLOCK = register("repeating_command_block", command());
    public static final Block STRUCTURE_BLOCK = register("structure_block", p(SoundType.STONE).blockEntity(BlockEntity::new));
    /**
     * A single FACING here, unlike Minecraft's jigsaw, whose orientation property pairs a front
     * and a top direction.
     */
    public static final Block JIGSAW = register("jigsaw", p(SoundType.STONE).state(BlockStateProperties.FACING, Direction.NORTH)
            .blockEntity(BlockEntity::new));
    public static final Block NETHER_PORTAL = register("nether_portal", thin(SoundType.GLASS).lightLevel(11)
            .state(BlockStateProperties.HORIZONTAL_AXIS, Direction.Axis.X).noItem());
    public static final Block END_PORTAL = register("end_portal", thin(SoundType.GLASS).lightLevel(15).blockEntity(BlockEntity::new).noItem());
    /**
     * No eye property here, so a frame never holds an eye of ender as Minecraft's can.
     */
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", facing(see(SoundType.GLASS)).lightLevel(1));
    public static final Block END_STONE = register("end_stone", p(SoundType.STONE));

    private Blocks() {
    }

    /**
     * These Properties set only sound, shape flags, light, states and a block entity; Minecraft's
     * also set hardness, blast resistance, map colour and tool needs, which none of these blocks
     * get.
     */
    private static Properties p(SoundType sound) {
        return Properties.of().sound(sound);
    }

    /** Not a full cube (slabs, stairs, lanterns...): see-through but collidable. */
    private static Properties see(SoundType sound) {
        return p(sound).noOcclusion();
    }

    /** Nothing to bump into (torches, flowers, signs). */
    private static Properties thin(SoundType sound) {
        return p(sound).noCollision();
    }

    private static Properties facing(Properties p) {
        return p.state(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
    }

    private static Properties lit(Properties p, boolean lit) {
        return p.state(BlockStateProperties.LIT, lit);
    }

    private static Properties command() {
        return p(SoundType.METAL).state(BlockStateProperties.FACING, Direction.NORTH).blockEntity(BlockEntity::new);
    }

    private static Block register(String id, Properties properties) {
        return register(id, Block::new, properties);
    }

    private static Block register(String id, Function<Properties, Block> factory, Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(id));
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(properties));
    }
}
