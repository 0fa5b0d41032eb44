package dev.teldenex.memoryleak.world;

import net.minecraft.server.level.ServerLevel;

/** Single access point for the level-shared {@link WorldIntegrityState} (always stored in the overworld). */
public final class IntegrityAccessor {

    private IntegrityAccessor() {}

    public static WorldIntegrityState getOrCreate(ServerLevel anyLevel) {
        ServerLevel overworld = anyLevel.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(WorldIntegrityState.TYPE);
    }
}
