/*
 * Registers the codecs of five payload types for server-to-client play traffic, and offers one
 * helper per type that builds the payload from plain values and sends it to a single player.
 * registerClientbound is meant to run once during setup, before any send helper is used, so that
 * every payload type is known to the networking layer when it is encoded.
 */
package dev.teldenex.memoryleak.registry;

import dev.teldenex.memoryleak.network.DebugTriggerPayload;
import dev.teldenex.memoryleak.network.IllusionSoundPayload;
import dev.teldenex.memoryleak.network.IntegritySyncPayload;
import dev.teldenex.memoryleak.network.PhantomTabPayload;
import dev.teldenex.memoryleak.network.RotSurfacePayload;
import dev.teldenex.memoryleak.world.IntegrityMode;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ModNetworking {

    /**
     * Holds only static members, so no instance is ever made.
     */
    private ModNetworking() {}

    public static void registerClientbound() {
        PayloadTypeRegistry.clientboundPlay().register(
            IntegritySyncPayload.TYPE, IntegritySyncPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
            IllusionSoundPayload.TYPE, IllusionSoundPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
            DebugTriggerPayload.TYPE, DebugTriggerPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
            PhantomTabPayload.TYPE, PhantomTabPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
            RotSurfacePayload.TYPE, RotSurfacePayload.CODEC);
    }

    public static void sendIntegrity(ServerPlayer player, double integrity, IntegrityMode mode) {
        // The double is narrowed to float, which drops extra precision, and the mode travels as
        // its ordinal. The receiving side must read that number against the same constant order of
        // IntegrityMode, so reordering those constants changes what every sent value means.
        ServerPlayNetworking.send(player, new IntegritySyncPayload((float) integrity, mode.ordinal()));
    }

    public static void sendIllusion(ServerPlayer player, Identifier sound,
                                    float dx, float dy, float dz,
                                    float volume, float pitch) {
        ServerPlayNetworking.send(player, new IllusionSoundPayload(sound, dx, dy, dz, volume, pitch));
    }

    public static void sendDebugTrigger(ServerPlayer player, int action, int arg) {
        ServerPlayNetworking.send(player, new DebugTriggerPayload(action, arg));
    }

    public static void sendPhantomTab(ServerPlayer player, String name, boolean add) {
        ServerPlayNetworking.send(player, new PhantomTabPayload(name, add));
    }

    public static void sendRotSurface(ServerPlayer player, long packedPos, int stage) {
        ServerPlayNetworking.send(player, new RotSurfacePayload(packedPos, stage));
    }
}
