// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: how far the current frame is between two game ticks.
package net.minecraft.client;

public interface DeltaTracker {
    /** Frames are drawn right on a tick: no partial tick, one tick per frame. */
    DeltaTracker ONE = new DeltaTracker() {
        @Override
        public float getGameTimeDeltaTicks() {
            return 1.0F;
        }

        @Override
        public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
            return 1.0F;
        }
    };

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
