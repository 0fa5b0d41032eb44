// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState: the fluid in a block (none, or the liquid block's own).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);

    private final Block source;

    private FluidState(Block source) {
        this.source = source;
    }

    /** The fluid of a liquid block (water, lava). */
    public static FluidState of(Block liquidBlock) {
        return new FluidState(liquidBlock);
    }

    public boolean isEmpty() {
        return source == null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidState f && f.source == source;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(source);
    }

    @Override
    public String toString() {
        return source == null ? "FluidState{empty}" : "FluidState{" + source + "}";
    }
}
