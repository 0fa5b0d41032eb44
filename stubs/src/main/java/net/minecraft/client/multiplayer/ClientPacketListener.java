// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client end of the connection. Keeps
// the player list from the tab-list packets the server sends (one PlayerInfo per profile id, in arrival order).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update) {
            handlePlayerInfoUpdate(update);
        } else if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            for (UUID id : remove.profileIds()) playerInfoMap.remove(id);
        }
    }

    public void handlePlayerInfoUpdate(ClientboundPlayerInfoUpdatePacket packet) {
        for (ClientboundPlayerInfoUpdatePacket.Entry entry : packet.entries()) {
            PlayerInfo info = playerInfoMap.get(entry.profileId());
            if (info == null) {
                if (!packet.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER)
                        || entry.profile() == null) {
                    continue;
                }
                info = new PlayerInfo(entry.profile(), false);
                playerInfoMap.put(entry.profileId(), info);
            }
            if (entry.gameMode() != null) info.setGameMode(entry.gameMode());
            info.setLatency(entry.latency());
            if (packet.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED)) {
                info.setListed(entry.listed());
            }
        }
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return List.copyOf(playerInfoMap.values());
    }

    public Collection<PlayerInfo> getListedOnlinePlayers() {
        List<PlayerInfo> listed = new ArrayList<>();
        for (PlayerInfo info : playerInfoMap.values()) if (info.isListed()) listed.add(info);
        return listed;
    }
}
