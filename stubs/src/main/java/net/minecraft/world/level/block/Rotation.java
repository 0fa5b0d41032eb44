// Stand-in for Minecraft's net.minecraft.world.level.block.Rotation: quarter turns about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE(0),
    CLOCKWISE_90(1),
    CLOCKWISE_180(2),
    COUNTERCLOCKWISE_90(3);

    private final int quarters;

    Rotation(int quarters) {
        this.quarters = quarters;
    }

    public Direction rotate(Direction d) {
        for (int i = 0; i < quarters; i++) d = d.getClockWise();
        return d;
    }

    /** True when X and Z swap (a quarter or three-quarter turn). */
    public boolean swapsAxes() {
        return (quarters & 1) == 1;
    }
}
