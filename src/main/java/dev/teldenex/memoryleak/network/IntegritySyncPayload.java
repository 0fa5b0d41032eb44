/*
 * Packet that sends a float integrity and an integer difficulty ordinal to clients under the
 * "integrity_sync" id.
 */
package dev.teldenex.memoryleak.network;

import dev.teldenex.memoryleak.MemoryLeak;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// carries the shared server integrity + the current server difficulty ordinal to clients.
public record IntegritySyncPayload(float integrity, int difficultyOrdinal)
        implements CustomPacketPayload {
    public static final Type<IntegritySyncPayload> TYPE = new Type<>(MemoryLeak.id("integrity_sync"));
    /**
     * Integrity is sent as a 4-byte float and the ordinal as a VarInt, in that order; changing the
     * order or either codec breaks compatibility.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IntegritySyncPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, IntegritySyncPayload::integrity,
                    ByteBufCodecs.VAR_INT, IntegritySyncPayload::difficultyOrdinal,
                    IntegritySyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
