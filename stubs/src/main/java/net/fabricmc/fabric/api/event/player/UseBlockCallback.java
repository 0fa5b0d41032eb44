// Stand-in for Fabric API's net.fabricmc.fabric.api.event.player.UseBlockCallback (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.event.player;

public interface UseBlockCallback {
}
