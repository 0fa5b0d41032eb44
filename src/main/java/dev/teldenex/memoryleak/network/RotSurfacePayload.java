/*
 * Packet pairing a block position packed into a long with an integer rot stage, sent under the
 * "rot_surface" id.
 */
package dev.teldenex.memoryleak.network;

import dev.teldenex.memoryleak.MemoryLeak;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Rot state of a surface block: its packed position and the rot {@code stage}.
 */
public record RotSurfacePayload(long packedPos, int stage) implements CustomPacketPayload {
    public static final Type<RotSurfacePayload> TYPE = new Type<>(MemoryLeak.id("rot_surface"));
    /**
     * The position uses VAR_LONG and the stage VAR_INT, so small values take fewer bytes; the
     * receiver must unpack the long the same way it was packed.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RotSurfacePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, RotSurfacePayload::packedPos,
                    ByteBufCodecs.VAR_INT, RotSurfacePayload::stage,
                    RotSurfacePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
