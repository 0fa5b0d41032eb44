// Stand-in for Minecraft's net.minecraft.world.item.Items: the vanilla items the mod uses, plus a block item for every
// registered block that has one, all registered in BuiltInRegistries.ITEM under their vanilla ids.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    static {
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block.properties().hasItem() || block.properties().isAir()) {
                registerBlock(BuiltInRegistries.BLOCK.getKey(block).getPath(), block);
            }
        }
    }

    public static final Item AIR = byBlock(Blocks.AIR);
    public static final Item COBBLESTONE = byBlock(Blocks.COBBLESTONE);
    public static final Item CRYING_OBSIDIAN = byBlock(Blocks.CRYING_OBSIDIAN);
    public static final Item GLASS_PANE = byBlock(Blocks.GLASS_PANE);
    public static final Item GOLD_BLOCK = byBlock(Blocks.GOLD_BLOCK);
    public static final Item LANTERN = byBlock(Blocks.LANTERN);
    public static final Item LODESTONE = byBlock(Blocks.LODESTONE);
    public static final Item REDSTONE_TORCH = byBlock(Blocks.REDSTONE_TORCH);
    public static final Item TORCH = byBlock(Blocks.TORCH);
    public static final Item REDSTONE = registerBlock("redstone", Blocks.REDSTONE_WIRE);

    public static final Item ARROW = register("arrow", 64);
    public static final Item BONE = register("bone", 64);
    public static final Item BOOK = register("book", 64);
    /**
     * Here the bow and the iron sword are plain items with only a stack size of 1, while in
     * Minecraft they also carry durability.
     */
    public static final Item BOW = register("bow", 1);
    public static final Item BOWL = register("bowl", 64);
    public static final Item BREAD = register("bread", 64);
    public static final Item CLOCK = register("clock", 64);
    public static final Item COAL = register("coal", 64);
    public static final Item COMPASS = register("compass", 64);
    public static final Item COPPER_INGOT = register("copper_ingot", 64);
    public static final Item DIAMOND = register("diamond", 64);
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", 64);
    public static final Item ENDER_PEARL = register("ender_pearl", 16);
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", 64);
    public static final Item FLINT = register("flint", 64);
    public static final Item GLASS_BOTTLE = register("glass_bottle", 64);
    public static final Item GLOWSTONE_DUST = register("glowstone_dust", 64);
    public static final Item GOLDEN_APPLE = register("golden_apple", 64);
    public static final Item GOLD_INGOT = register("gold_ingot", 64);
    public static final Item GOLD_NUGGET = register("gold_nugget", 64);
    public static final Item GUNPOWDER = register("gunpowder", 64);
    public static final Item IRON_INGOT = register("iron_ingot", 64);
    public static final Item IRON_NUGGET = register("iron_nugget", 64);
    public static final Item IRON_SWORD = register("iron_sword", 1);
    public static final Item MAP = register("map", 64);
    public static final Item NETHER_STAR = register("nether_star", 64);
    public static final Item PAPER = register("paper", 64);
    public static final Item ROTTEN_FLESH = register("rotten_flesh", 64);
    public static final Item SPIDER_EYE = register("spider_eye", 64);
    public static final Item STRING = register("string", 64);
    public static final Item WRITTEN_BOOK = register("written_book", 16);

    private Items() {
    }

    /** The block's item, or AIR when it has none. */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        return item != null ? item : BY_BLOCK.get(Blocks.AIR);
    }

    private static ResourceKey<Item> key(String id) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(id));
    }

    private static Item registerBlock(String id, Block block) {
        ResourceKey<Item> key = key(id);
        Item item = Registry.register(BuiltInRegistries.ITEM, key, new BlockItem(block, new Item.Properties().setId(key)));
        BY_BLOCK.put(block, item);
        return item;
    }

    private static Item register(String id, int maxStackSize) {
        ResourceKey<Item> key = key(id);
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key).stacksTo(maxStackSize)));
    }
}
