// Stand-in for Fabric API's net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents: points in the level
// render where mods draw; GameRenderer fires AFTER_TRANSLUCENT_FEATURES once per frame in a world.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class LevelRenderEvents {
    public static final Event<AfterTranslucentFeatures> AFTER_TRANSLUCENT_FEATURES =
            EventFactory.createArrayBacked(AfterTranslucentFeatures.class, listeners -> context -> {
                for (AfterTranslucentFeatures listener : listeners) listener.afterTranslucentFeatures(context);
            });

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface AfterTranslucentFeatures {
        void afterTranslucentFeatures(LevelRenderContext context);
    }
}
