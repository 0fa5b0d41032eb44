/*
 * Registers three monster entity types in the built-in entity registry and gives each one its
 * default attribute set through Fabric. register() handles each type in turn: it creates a
 * resource key, builds the type with that key, registers it, then passes the registered type to
 * the attribute registry. The static fields stay null until register() has run.
 */
package dev.teldenex.memoryleak.registry;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.entity.daemon.DaemonEntity;
import dev.teldenex.memoryleak.entity.ghost.GhostEntity;
import dev.teldenex.memoryleak.entity.nullmob.NullEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {

    public static EntityType<GhostEntity> GHOST;
    public static EntityType<NullEntity> NULL;
    public static EntityType<DaemonEntity> DAEMON;

    private ModEntities() {}

    public static void register() {
        // The same key goes to the builder and to the registry, so the built type carries the
        // identity it is registered under.
        ResourceKey<EntityType<?>> ghostKey = ResourceKey.create(
            Registries.ENTITY_TYPE, MemoryLeak.id("ghost"));

        // The hitbox is 0.6 blocks wide and 1.95 tall, as for the other two types; tracking range
        // is in chunks, 12 here against 16 for the others.
        GHOST = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            ghostKey,
            EntityType.Builder.of(GhostEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(12)
                .fireImmune()
                .build(ghostKey));

        // Must follow the assignment above, because it needs the registered type.
        FabricDefaultAttributeRegistry.register(GHOST, GhostEntity.createGhostAttributes());

        ResourceKey<EntityType<?>> nullKey = ResourceKey.create(
            Registries.ENTITY_TYPE, MemoryLeak.id("null"));

        NULL = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            nullKey,
            EntityType.Builder.of(NullEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(16)
                .fireImmune()
                .build(nullKey));

        FabricDefaultAttributeRegistry.register(NULL, NullEntity.createNullAttributes());

        ResourceKey<EntityType<?>> daemonKey = ResourceKey.create(
            Registries.ENTITY_TYPE, MemoryLeak.id("daemon"));

        // Unlike the other two, this type is built without fireImmune(), so it can burn.
        DAEMON = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            daemonKey,
            EntityType.Builder.of(DaemonEntity::new, MobCategory.MONSTER)
                .sized(0.6f, 1.95f)
                .clientTrackingRange(16)
                .build(daemonKey));

        FabricDefaultAttributeRegistry.register(DAEMON, DaemonEntity.createDaemonAttributes());
    }
}
