/*
 * Carries a debug action id and an integer argument as a custom packet under the "debug_trigger"
 * id. Both values are encoded as VarInts in that order.
 */
package dev.teldenex.memoryleak.network;

import dev.teldenex.memoryleak.MemoryLeak;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Debug trigger: an action id with an integer {@code arg}.
 */
public record DebugTriggerPayload(int action, int arg) implements CustomPacketPayload {
    public static final Type<DebugTriggerPayload> TYPE = new Type<>(MemoryLeak.id("debug_trigger"));
    /**
     * The composite writes action, then arg, and reads them back in the same order, so both sides
     * must use this codec unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DebugTriggerPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, DebugTriggerPayload::action,
                    ByteBufCodecs.VAR_INT, DebugTriggerPayload::arg,
                    DebugTriggerPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
