package dev.teldenex.memoryleak.rot;

import dev.teldenex.memoryleak.registry.ModNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Client-visible representation of rotting blocks.
 *
 * <p>Each rotting block's stage is sent to nearby players as a surface overlay, leaving the block itself
 * unchanged.</p>
 */
public final class RotSync {

    /** 32 blocks, squared. */
    public static final double VIEW_DISTANCE_SQR = 1024.0;

    private RotSync() {
    }

    /** A stable per-position animation id with bit 30 always set. */
    public static int overlayId(BlockPos pos) {
        long key = pos.asLong();
        return (int) (key ^ (key >>> 32)) | 0x40000000;
    }

    /** Synchronizes one rotting block to all nearby players. {@code stage == 0} removes the overlay. */
    public static void syncStage(ServerLevel level, BlockPos pos, int stage) {
        int visualStage = normalise(stage);
        level.destroyBlockProgress(overlayId(pos), pos, -1);

        for (ServerPlayer player : level.players()) {
            if (isInRange(player, pos)) ModNetworking.sendRotSurface(player, pos.asLong(), visualStage);
        }
    }

    /** Sends a stage directly to a single player. */
    public static void sendStageTo(ServerPlayer player, BlockPos pos, int stage) {
        ModNetworking.sendRotSurface(player, pos.asLong(), normalise(stage));
    }

    private static int normalise(int stage) {
        // Anything outside 1..MAX_STAGE clears the overlay.
        return stage < 1 || stage > RotManager.MAX_STAGE ? 0 : stage;
    }

    private static boolean isInRange(ServerPlayer player, BlockPos pos) {
        double dx = pos.getX() + 0.5 - player.getX();
        double dy = pos.getY() + 0.5 - player.getY();
        double dz = pos.getZ() + 0.5 - player.getZ();
        return dx * dx + dy * dy + dz * dz < VIEW_DISTANCE_SQR;
    }
}
