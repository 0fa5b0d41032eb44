// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.entity.event.v1;

public final class ServerLivingEntityEvents {
}
