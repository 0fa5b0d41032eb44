// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block plus its property values; immutable,
// equal by value, coded as {Name, Properties}. Behaviour questions are answered from the block's Properties.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import com.mojang.serialization.Codec;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    public static final Codec<BlockState> CODEC = Codec.of(NbtUtils::writeBlockState, t -> {
        if (t instanceof CompoundTag c) return NbtUtils.readBlockState(BuiltInRegistries.BLOCK, c);
        throw new IllegalArgumentException("Not a block state: " + t);
    });

    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block getBlock() {
        return block;
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BlockTags.contains(tag, block);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public boolean liquid() {
        return block.properties().isLiquid();
    }

    public boolean isSolidRender() {
        return block.properties().occludes();
    }

    public boolean blocksMotion() {
        return block.properties().collides();
    }

    public boolean canBeReplaced() {
        return block.properties().isReplaceable();
    }

    public boolean hasBlockEntity() {
        return block.properties().hasBlockEntity();
    }

    public int getLightEmission() {
        return hasProperty(BlockStateProperties.LIT) && !getValue(BlockStateProperties.LIT) ? 0 : block.properties().lightEmission();
    }

    /** A player uses the held item on this block (main hand only): the block's own use, e.g. a door swinging. */
    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        // Unlike the game, which passes any hand and the item to the block's own useItemOn, this
        // stub uses the block without the item, and only for the main hand.
        return hand == InteractionHand.MAIN_HAND ? block.useWithoutItem(this, level, hit.getBlockPos(), player, hit) : InteractionResult.PASS;
    }

    public FluidState getFluidState() {
        return liquid() ? FluidState.of(block) : FluidState.EMPTY;
    }

    public SoundType getSoundType() {
        return block.getSoundType(this);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        return new BlockState(block, copy);
    }

    /** Turns every facing and horizontal axis of the state. */
    public BlockState rotate(Rotation rotation) {
        // In the game the block rotates its own state, but this stub turns every Direction value
        // and swaps X and Z axes on quarter turns, whatever the block.
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.replaceAll((p, v) -> {
            if (v instanceof Direction d) return rotation.rotate(d);
            if (v instanceof Direction.Axis a && a != Direction.Axis.Y && rotation.swapsAxes()) {
                return a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            }
            return v;
        });
        return new BlockState(block, copy);
    }

    @Override
    public boolean equals(Object o) {
        // States are equal here by block and values, and setValue builds a new one each time,
        // while the game keeps one shared instance per state and compares by identity.
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String toString() {
        if (values.isEmpty()) return block.toString();
        return block + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
