// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a kind of block, its behaviour flags (Properties), its
// state properties with defaults, and the block entity it carries (newBlockEntity, called by the level on setBlock).
package net.minecraft.world.level.block;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class Block implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;

    protected final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this, properties.stateDefaults);
    }

    public Collection<Property<?>> getProperties() {
        return defaultState.getValues().keySet();
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    public Properties properties() {
        return properties;
    }

    public SoundType getSoundType(BlockState state) {
        return properties.sound;
    }

    /** The block entity a newly set state of this block gets, or null when it has none. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return properties.blockEntity == null ? null : properties.blockEntity.apply(pos, state);
    }

    /** A player uses this block with an empty hand or an item that does nothing special on it. */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Flips the OPEN property of a hatch or gate and plays its sound. */
    protected static InteractionResult toggleOpen(BlockState state, Level level, BlockPos pos, Player player, String soundPrefix) {
        boolean open = !state.getValue(BlockStateProperties.OPEN);
        level.setBlock(pos, state.setValue(BlockStateProperties.OPEN, open), UPDATE_CLIENTS);
        level.playSound(player, pos, SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(
                "block." + soundPrefix + (open ? ".open" : ".close"))), SoundSource.BLOCKS, 1.0F, 1.0F);
        return InteractionResult.SUCCESS;
    }

    @Override
    public Item asItem() {
        return Items.byBlock(this);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    /** How a block behaves (Mojang's BlockBehaviour.Properties). Full opaque cube unless told otherwise. */
    public static class Properties {
        SoundType sound = SoundType.STONE;
        boolean occludes = true;
        boolean collides = true;
        boolean replaceable;
        boolean air;
        boolean liquid;
        boolean noItem;
        int lightEmission;
        BiFunction<BlockPos, BlockState, BlockEntity> blockEntity;
        final Map<Property<?>, Comparable<?>> stateDefaults = new LinkedHashMap<>();

        public static Properties of() {
            return new Properties();
        }

        public Properties sound(SoundType sound) {
            this.sound = sound;
            return this;
        }

        /** Not a full opaque cube, but still solid to walk on/into. */
        public Properties noOcclusion() {
            occludes = false;
            return this;
        }

        public Properties noCollision() {
            collides = false;
            occludes = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            return this;
        }

        public Properties air() {
            air = true;
            noItem = true;
            return noCollision().replaceable();
        }

        public Properties liquid() {
            liquid = true;
            noItem = true;
            return noCollision().replaceable();
        }

        /** No item of its own (wall torches, portals, piston heads). */
        public Properties noItem() {
            noItem = true;
            return this;
        }

        /** Light given off (0-15); a state with lit=false gives none. */
        public Properties lightLevel(int level) {
            lightEmission = level;
            return this;
        }

        /** Adds a block-state property with its default value. */
        public <T extends Comparable<T>> Properties state(Property<T> property, T defaultValue) {
            stateDefaults.put(property, defaultValue);
            return this;
        }

        public Properties blockEntity(BiFunction<BlockPos, BlockState, BlockEntity> factory) {
            blockEntity = factory;
            return this;
        }

        public int lightEmission() {
            return lightEmission;
        }

        public boolean isAir() {
            return air;
        }

        public boolean isLiquid() {
            return liquid;
        }

        public boolean occludes() {
            return occludes;
        }

        public boolean collides() {
            return collides;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean hasItem() {
            return !noItem;
        }

        public boolean hasBlockEntity() {
            return blockEntity != null;
        }
    }
}
