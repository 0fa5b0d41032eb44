// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents: AFTER_RESPAWN, fired by the server's PlayerList.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    private ServerPlayerEvents() {}

    public static final Event<AfterRespawn> AFTER_RESPAWN = EventFactory.createArrayBacked(AfterRespawn.class, listeners -> (oldPlayer, newPlayer, alive) -> {
        for (AfterRespawn l : listeners) l.afterRespawn(oldPlayer, newPlayer, alive);
    });

    @FunctionalInterface
    public interface AfterRespawn {
        /** alive = false after a death respawn, true when returning from the End. */
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
