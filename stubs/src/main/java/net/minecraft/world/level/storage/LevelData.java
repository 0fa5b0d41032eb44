// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData: world spawn and clocks shared by a server's levels.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;

public class LevelData {
    private BlockPos spawnPos;
    private float spawnAngle;
    private long gameTime;
    private long dayTime;

    public LevelData(BlockPos spawnPos, float spawnAngle, long gameTime, long dayTime) {
        this.spawnPos = spawnPos;
        this.spawnAngle = spawnAngle;
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    public BlockPos getSpawnPos() { return spawnPos; }
    public float getSpawnAngle() { return spawnAngle; }

    /** Moves the world spawn (FixedWorld finds this 2-arg "spawn" setter by reflection). */
    public void setSpawn(BlockPos pos, float angle) {
        this.spawnPos = pos.immutable();
        this.spawnAngle = angle;
    }

    public long getGameTime() { return gameTime; }
    public void setGameTime(long gameTime) { this.gameTime = gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }
}
