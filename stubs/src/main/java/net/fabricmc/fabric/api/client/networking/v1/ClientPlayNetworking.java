// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: the client's payload
// receivers. Payloads the integrated server sends to the local player arrive through ClientboundDelivery and go to the
// receiver registered for their type, on the calling thread (receivers use client.execute for game state). Payloads
// from a server the client is not connected to yet (sent while the player joins, before the client exists) wait for it.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.impl.networking.ClientboundDelivery;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientPlayNetworking {
    private static final Logger LOGGER = LoggerFactory.getLogger("ClientPlayNetworking");
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final int MAX_PENDING = 256;
    private static final List<Object[]> PENDING = new ArrayList<>();

    static {
        ClientboundDelivery.setPayloadConsumer(ClientPlayNetworking::deliver);
    }

    private ClientPlayNetworking() {}

    /** False if the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        synchronized (RECEIVERS) {
            if (RECEIVERS.containsKey(type.id())) return false;
            RECEIVERS.put(type.id(), handler);
            return true;
        }
    }

    /** Host side: the client is connected now; payloads that came before it are handled. */
    public static void clientStarted(Minecraft client) {
        List<Object[]> waiting;
        synchronized (PENDING) {
            waiting = new ArrayList<>(PENDING);
            PENDING.clear();
        }
        for (Object[] p : waiting) deliver((CustomPacketPayload) p[0], (ServerPlayer) p[1]);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, ServerPlayer to) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.getSingleplayerServer() != to.getServer()) {
            synchronized (PENDING) {
                if (PENDING.size() == MAX_PENDING) PENDING.remove(0);
                PENDING.add(new Object[]{payload, to});
            }
            return;
        }
        if (!client.isLocalPlayer(to)) return;
        PlayPayloadHandler<CustomPacketPayload> handler;
        synchronized (RECEIVERS) {
            handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(payload.type().id());
        }
        if (handler == null) {
            LOGGER.debug("No client receiver for payload {}", payload.type().id());
            return;
        }
        handler.receive(payload, new Context() {
            @Override
            public Minecraft client() {
                return client;
            }

            @Override
            public LocalPlayer player() {
                return client.player;
            }
        });
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();

        LocalPlayer player();
    }
}
