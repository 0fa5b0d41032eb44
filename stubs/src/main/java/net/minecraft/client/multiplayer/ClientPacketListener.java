// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client end of the connection. Keeps
// the player list from the tab-list packets the server sends (one PlayerInfo per profile id, in arrival order); shows the
// particles packets in the client's particle engine.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final Random random = new Random();

    /**
     * Only these three packet kinds are acted on. Every other packet is silently dropped, unlike
     * Minecraft's listener, which handles each game packet.
     */
    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundPlayerInfoUpdatePacket update) {
            handlePlayerInfoUpdate(update);
        } else if (packet instanceof ClientboundPlayerInfoRemovePacket remove) {
            for (UUID id : remove.profileIds()) playerInfoMap.remove(id);
        } else if (packet instanceof ClientboundLevelParticlesPacket particles) {
            handleParticleEvent(particles);
        }
    }

    /** As the game does: count 0 is one particle moving by the dists * speed, else count particles spread around. */
    private void handleParticleEvent(ClientboundLevelParticlesPacket p) {
        ParticleEngine engine = Minecraft.getInstance().gameRenderer.getParticleEngine();
        if (p.count() == 0) {
            engine.createParticle(p.particle(), p.x(), p.y(), p.z(), p.maxSpeed() * p.xDist(),
                    p.maxSpeed() * p.yDist(), p.maxSpeed() * p.zDist());
            return;
        }
        for (int i = 0; i < p.count(); i++) {
            engine.createParticle(p.particle(), p.x() + random.nextGaussian() * p.xDist(),
                    p.y() + random.nextGaussian() * p.yDist(), p.z() + random.nextGaussian() * p.zDist(),
                    random.nextGaussian() * p.maxSpeed(), random.nextGaussian() * p.maxSpeed(),
                    random.nextGaussian() * p.maxSpeed());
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
            // The game mode is taken whenever the entry carries one, and the latency for every
            // entry, whatever the actions. Minecraft applies them only when UPDATE_GAME_MODE or
            // UPDATE_LATENCY is among the packet's actions.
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
