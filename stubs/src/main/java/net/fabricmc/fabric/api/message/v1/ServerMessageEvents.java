// Stand-in for Fabric API's net.fabricmc.fabric.api.message.v1.ServerMessageEvents (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.message.v1;

public final class ServerMessageEvents {
}
