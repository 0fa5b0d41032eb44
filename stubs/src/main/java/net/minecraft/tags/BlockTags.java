// Stand-in for Minecraft's net.minecraft.tags.BlockTags: the block tags the mod tests, each a plain set of block ids
// (vanilla's members; ids of blocks this stand-in does not register simply never match).
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private static final Map<TagKey<Block>, Set<String>> MEMBERS = new HashMap<>();

    public static final TagKey<Block> DIRT = create("dirt", "dirt", "grass_block", "podzol", "coarse_dirt", "mycelium",
            "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots", "pale_moss_block");
    public static final TagKey<Block> SAND = create("sand", "sand", "red_sand", "suspicious_sand");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld", "stone", "granite", "diorite",
            "andesite", "tuff", "deepslate");
    /**
     * Fewer ids than vanilla's logs tag, which also holds jungle_wood, stripped_mangrove_log,
     * crimson_hyphae and stripped_crimson_stem among others.
     */
    public static final TagKey<Block> LOGS = create("logs", "oak_log", "spruce_log", "birch_log", "jungle_log", "acacia_log",
            "dark_oak_log", "mangrove_log", "cherry_log", "pale_oak_log", "stripped_oak_log", "stripped_spruce_log",
            "stripped_birch_log", "stripped_jungle_log", "stripped_acacia_log", "stripped_dark_oak_log", "oak_wood",
            "spruce_wood", "birch_wood", "dark_oak_wood", "crimson_stem", "warped_stem");
    public static final TagKey<Block> LEAVES = create("leaves", "oak_leaves", "spruce_leaves", "birch_leaves", "jungle_leaves",
            "acacia_leaves", "dark_oak_leaves", "mangrove_leaves", "cherry_leaves", "azalea_leaves", "flowering_azalea_leaves",
            "pale_oak_leaves");
    public static final TagKey<Block> SAPLINGS = create("saplings", "oak_sapling", "spruce_sapling", "birch_sapling",
            "jungle_sapling", "acacia_sapling", "dark_oak_sapling", "cherry_sapling", "pale_oak_sapling", "azalea",
            "flowering_azalea", "mangrove_propagule");
    public static final TagKey<Block> SMALL_FLOWERS = create("small_flowers", "dandelion", "poppy", "blue_orchid", "allium",
            "azure_bluet", "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower",
            "lily_of_the_valley", "wither_rose", "torchflower", "open_eyeblossom", "closed_eyeblossom");
    public static final TagKey<Block> FLOWERS = create("flowers", "dandelion", "poppy", "blue_orchid", "allium", "azure_bluet",
            "red_tulip", "orange_tulip", "white_tulip", "pink_tulip", "oxeye_daisy", "cornflower", "lily_of_the_valley",
            "wither_rose", "torchflower", "open_eyeblossom", "closed_eyeblossom", "sunflower", "lilac", "rose_bush", "peony",
            "pitcher_plant", "flowering_azalea_leaves", "flowering_azalea", "cherry_leaves", "pink_petals", "spore_blossom");
    public static final TagKey<Block> BEDS = create("beds", "white_bed", "orange_bed", "magenta_bed", "light_blue_bed",
            "yellow_bed", "lime_bed", "pink_bed", "gray_bed", "light_gray_bed", "cyan_bed", "purple_bed", "blue_bed",
            "brown_bed", "green_bed", "red_bed", "black_bed");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name, String... blockIds) {
        TagKey<Block> tag = TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        MEMBERS.put(tag, Set.of(blockIds));
        return tag;
    }

    /**
     * Membership is a fixed id set checked by path in the minecraft namespace; vanilla tags come
     * from data packs, change on reload and are tested through BlockState.is.
     */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null && id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE)
                && MEMBERS.getOrDefault(tag, Set.of()).contains(id.getPath());
    }
}
