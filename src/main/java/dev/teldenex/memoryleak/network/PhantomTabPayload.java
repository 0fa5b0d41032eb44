/*
 * Packet carrying a name and a flag, under the "phantom_tab" id, that tells the client to add or
 * remove that name.
 */
package dev.teldenex.memoryleak.network;

import dev.teldenex.memoryleak.MemoryLeak;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// add/remove this name in the client tab list
public record PhantomTabPayload(String name, boolean add) implements CustomPacketPayload {
    public static final Type<PhantomTabPayload> TYPE = new Type<>(MemoryLeak.id("phantom_tab"));
    /**
     * The name is written as a UTF-8 string, then the flag as a boolean; reading uses the same
     * order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PhantomTabPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, PhantomTabPayload::name,
                    ByteBufCodecs.BOOL, PhantomTabPayload::add,
                    PhantomTabPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
