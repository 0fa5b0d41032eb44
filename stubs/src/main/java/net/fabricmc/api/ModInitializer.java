// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer (plain stand-in, written from the mod's calls).
package net.fabricmc.api;

public interface ModInitializer {
}
