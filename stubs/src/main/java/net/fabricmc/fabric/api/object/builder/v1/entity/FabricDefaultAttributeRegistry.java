// Stand-in for Fabric API's net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry (plain stand-in, written from the mod's calls).
package net.fabricmc.fabric.api.object.builder.v1.entity;

public final class FabricDefaultAttributeRegistry {
}
