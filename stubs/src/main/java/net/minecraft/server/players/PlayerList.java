// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the online players; joins (with their saved data),
// respawns, saves and server-wide system messages.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.PlayerDataStorage;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final PlayerDataStorage playerIo;

    public PlayerList(MinecraftServer server) {
        this.server = server;
        this.playerIo = new PlayerDataStorage(server);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    /** A player logging in: their saved data, into the list and its level, join message, then Fabric's JOIN. */
    public void placeNewPlayer(ServerPlayer player) {
        playerIo.load(player);
        players.add(player);
        player.<ServerLevel>level().addNewPlayer(player);
        broadcastSystemMessage(Component.literal(player.getGameProfile().name() + " joined the game"), false);
        PacketSender sender = payload -> ServerPlayNetworking.send(player, payload);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, sender, server);
    }

    /** Replaces a player (after death: alive = false) with a fresh one at the world spawn in the overworld. */
    public ServerPlayer respawn(ServerPlayer oldPlayer, boolean alive) {
        players.remove(oldPlayer);
        oldPlayer.<ServerLevel>level().removePlayer(oldPlayer);

        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, oldPlayer.getGameProfile());
        player.restoreFrom(oldPlayer, alive);
        BlockPos spawn = level.getSharedSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        player.setYRot(level.getLevelData().getSpawnAngle());
        players.add(player);
        level.addNewPlayer(player);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(oldPlayer, player, alive);
        return player;
    }

    /** Players that died are respawned (called at the start of the next server tick). */
    public void respawnDeadPlayers() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            if (p.isDeadOrDying()) respawn(p, false);
        }
    }

    public void saveAll() {
        for (ServerPlayer p : players) playerIo.save(p);
    }

    /** Every player leaves (server stop): DISCONNECT, saved, then out of their level. */
    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.connection, server);
            playerIo.save(p);
            p.<ServerLevel>level().removePlayer(p);
            players.remove(p);
        }
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }
}
