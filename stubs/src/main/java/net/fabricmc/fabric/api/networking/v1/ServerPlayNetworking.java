// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: sends a payload to a player
// by encoding it to bytes with its registered codec and decoding it again for the client side of the process.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.impl.networking.ClientboundDelivery;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec = PayloadTypeRegistryImpl.CLIENTBOUND_PLAY.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for clientbound play");
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            CustomPacketPayload received = codec.decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + id + " was larger than expected, " + buf.readableBytes() + " bytes extra");
            }
            ClientboundDelivery.deliverPayload(received, player);
        } finally {
            buf.unwrap().release();
        }
    }

    /** A sender that sends payloads to {@code player}. */
    public static PacketSender getSender(ServerPlayer player) {
        return payload -> send(player, payload);
    }
}
