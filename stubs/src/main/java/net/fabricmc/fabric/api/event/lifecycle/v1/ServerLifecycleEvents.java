// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.event.lifecycle.v1;

public final class ServerLifecycleEvents {
}
