// Stand-in for Minecraft's net.minecraft.world.level.LevelHeightAccessor: a level's vertical bounds.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    /** Number of block layers, from getMinY() up. */
    int getHeight();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }
}
