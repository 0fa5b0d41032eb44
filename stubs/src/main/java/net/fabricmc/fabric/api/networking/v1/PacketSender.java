// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PacketSender (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
