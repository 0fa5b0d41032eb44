// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; sent
// packets are recorded, printed, and handed to the client side of the process if it listens.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.impl.networking.ClientboundDelivery;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    /** Every packet sent on this connection, in order. */
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sentPackets.add(packet);
        System.out.println("[packet] " + packet);
        ClientboundDelivery.deliverPacket(packet, player);
    }
}
