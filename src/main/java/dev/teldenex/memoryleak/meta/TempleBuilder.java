/*
 * Builds a castle with its origin one block below the given player's position, passing the level's
 * random source to TemplePiece. It returns true on success; any Throwable is logged as a warning
 * and reported as false.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.worldgen.TemplePiece;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Builds the castle at the player's feet. */
public final class TempleBuilder {
    private TempleBuilder() {}

    public static boolean build(ServerLevel level, ServerPlayer player) {
        try {
            BlockPos feet = player.blockPosition();
            // The origin is the block under the player's feet, so a player standing at y 64 starts
            // the build at y 63.
            BlockPos origin = new BlockPos(feet.getX(), feet.getY() - 1, feet.getZ()); // foundation level
            TemplePiece.buildCastleAt(level, origin, level.getRandom());
            return true;
        } catch (Throwable t) {
            // Errors as well as exceptions end here, so callers get false instead of a thrown
            // failure.
            MemoryLeak.LOGGER.warn("[MemoryLeak] TempleBuilder failed: " + t);
            return false;
        }
    }
}
