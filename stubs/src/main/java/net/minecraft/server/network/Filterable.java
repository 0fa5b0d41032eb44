// Stand-in for Minecraft's net.minecraft.server.network.Filterable: raw text plus an optional chat-filtered version.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value, Optional.empty());
    }
}
