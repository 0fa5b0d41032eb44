// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer: the "main" entrypoint, run by the launcher at start.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
