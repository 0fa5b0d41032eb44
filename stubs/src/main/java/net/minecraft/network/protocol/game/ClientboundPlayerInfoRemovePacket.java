// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket: drops tab-list entries.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerInfoRemovePacket(List<UUID> profileIds) implements Packet<Object> {
}
