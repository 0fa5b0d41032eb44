package dev.teldenex.memoryleak.meta;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class Bystanders {
    private Bystanders() {}

    // closer than this to another player = treated as witnessed
    public static final double MIN_GAP = 12.0;
    private static final double SIGHT_RANGE = 40.0;
    private static final double SIGHT_DOT = 0.5;

    // true iff every other non-spectator player is at least MIN_GAP away and, within SIGHT_RANGE,
    // not looking toward the point. Solo => true.
    public static boolean clearOfOthers(ServerLevel level, BlockPos pos, ServerPlayer target) {
        return clearOfOthers(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, target);
    }

    public static boolean clearOfOthers(ServerLevel level, double cx, double cy, double cz, ServerPlayer target) {
        for (ServerPlayer other : level.players()) {
            if (other == target) continue;
            if (other.isSpectator()) continue;
            double dx = other.getX() - cx;
            double dy = other.getEyeY() - cy;
            double dz = other.getZ() - cz;
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 < MIN_GAP * MIN_GAP) return false;
            // Close enough to plausibly be watching.
            if (d2 < SIGHT_RANGE * SIGHT_RANGE) {
                double len = Math.sqrt(d2);
                if (len > 1e-4) {
                    Vec3 look = other.getViewVector(1f);
                    // Cosine of the angle between their gaze and the direction to the point.
                    double dot = (look.x * (-dx) + look.y * (-dy) + look.z * (-dz)) / len;
                    if (dot > SIGHT_DOT) return false;   // they could plausibly see it
                }
            }
        }
        return true;
    }
}
