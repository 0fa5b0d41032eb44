// Stand-in for Fabric Loader's net.fabricmc.loader.api.FabricLoader (plain stand-in, written from the mod's calls).
package net.fabricmc.loader.api;

public interface FabricLoader {
}
