// Stand-in for Minecraft's net.minecraft.nbt.NbtUtils: a block state to and from a palette entry {Name, Properties}; a
// missing or unknown block reads as air, unknown properties or values are skipped.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        String name = tag.getStringOr("Name", "");
        if (name.isEmpty()) return Blocks.AIR.defaultBlockState();
        Optional<Holder.Reference<Block>> holder;
        try {
            holder = blocks.get(ResourceKey.create(Registries.BLOCK, Identifier.parse(name)));
        } catch (IllegalArgumentException badName) {
            holder = Optional.empty();
        }
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompoundOrEmpty("Properties");
        for (Property<?> p : block.getProperties()) {
            if (props.get(p.getName()) instanceof StringTag s) state = withValue(state, p, s.value());
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), ((Property) p).getName((Comparable) v)));
            tag.put("Properties", props);
        }
        return tag;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String text) {
        Optional<T> v = p.getValue(text);
        return v.isPresent() ? state.setValue(p, v.get()) : state;
    }
}
