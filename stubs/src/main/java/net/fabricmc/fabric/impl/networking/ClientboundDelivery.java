// Stand-in for Fabric API internals: where server-to-client traffic of the integrated server is handed to the
// client side of the same process. The client sets the consumers; unset means nobody is listening.
package net.fabricmc.fabric.impl.networking;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ClientboundDelivery {
    private static volatile BiConsumer<CustomPacketPayload, ServerPlayer> payloadConsumer;
    private static volatile BiConsumer<Packet<?>, ServerPlayer> packetConsumer;

    private ClientboundDelivery() {}

    /** Receives every decoded payload sent with ServerPlayNetworking.send, with the player it was sent to. */
    public static void setPayloadConsumer(BiConsumer<CustomPacketPayload, ServerPlayer> consumer) {
        payloadConsumer = consumer;
    }

    /** Receives every game packet sent through a player's connection. */
    public static void setPacketConsumer(BiConsumer<Packet<?>, ServerPlayer> consumer) {
        packetConsumer = consumer;
    }

    public static void deliverPayload(CustomPacketPayload payload, ServerPlayer player) {
        BiConsumer<CustomPacketPayload, ServerPlayer> c = payloadConsumer;
        if (c != null) c.accept(payload, player);
    }

    public static void deliverPacket(Packet<?> packet, ServerPlayer player) {
        BiConsumer<Packet<?>, ServerPlayer> c = packetConsumer;
        if (c != null) c.accept(packet, player);
    }
}
