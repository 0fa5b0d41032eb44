// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.networking.v1;

public final class ServerPlayConnectionEvents {
}
