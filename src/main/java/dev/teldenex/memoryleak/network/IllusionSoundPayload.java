/*
 * Describes a sound to play at an offset from the receiving player, with its volume and pitch. It
 * is sent as the "illusion_sound" custom packet.
 */
package dev.teldenex.memoryleak.network;

import dev.teldenex.memoryleak.MemoryLeak;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Illusion sound event: {@code sound} played at an offset relative to the
 * receiving player.
 */
public record IllusionSoundPayload(Identifier sound, float dx, float dy, float dz, float volume, float pitch) implements CustomPacketPayload {
    public static final Type<IllusionSoundPayload> TYPE = new Type<>(MemoryLeak.id("illusion_sound"));
    /**
     * The field order here defines the wire layout: the sound identifier first, then five 4-byte
     * floats for dx, dy, dz, volume and pitch. Reordering these fields breaks decoding on the
     * other side.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IllusionSoundPayload> CODEC =
            StreamCodec.composite(
                    Identifier.STREAM_CODEC, IllusionSoundPayload::sound,
                    ByteBufCodecs.FLOAT, IllusionSoundPayload::dx,
                    ByteBufCodecs.FLOAT, IllusionSoundPayload::dy,
                    ByteBufCodecs.FLOAT, IllusionSoundPayload::dz,
                    ByteBufCodecs.FLOAT, IllusionSoundPayload::volume,
                    ByteBufCodecs.FLOAT, IllusionSoundPayload::pitch,
                    IllusionSoundPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
