// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.networking.v1;

public final class ServerPlayNetworking {
}
