// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: factory, size and category of an entity kind; the vanilla
// kinds in use are registered in BuiltInRegistries.ENTITY_TYPE here.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Minecart;
import net.minecraft.world.level.Level;

/**
 * Registers the player, a few vanilla mob kinds, the minecart and the lightning bolt through
 * Builder and register under the minecraft namespace. Unlike vanilla Minecraft, husk is made as a
 * plain Zombie, stray and bogged as a plain Skeleton, and cow and sheep as a plain Animal, instead
 * of their own classes.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F).clientTrackingRange(32));
    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).clientTrackingRange(8));
    public static final EntityType<Zombie> HUSK = register("husk",
            Builder.of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).clientTrackingRange(8));
    public static final EntityType<Skeleton> SKELETON = register("skeleton",
            Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F).clientTrackingRange(8));
    public static final EntityType<Skeleton> STRAY = register("stray",
            Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F).clientTrackingRange(8));
    public static final EntityType<Skeleton> BOGGED = register("bogged",
            Builder.of(Skeleton::new, MobCategory.MONSTER).sized(0.6F, 1.99F).clientTrackingRange(8));
    public static final EntityType<Spider> SPIDER = register("spider",
            Builder.of(Spider::new, MobCategory.MONSTER).sized(1.4F, 0.9F).clientTrackingRange(8));
    public static final EntityType<Animal> COW = register("cow",
            Builder.of(Animal::new, MobCategory.CREATURE).sized(0.9F, 1.4F).clientTrackingRange(10));
    public static final EntityType<Animal> SHEEP = register("sheep",
            Builder.of(Animal::new, MobCategory.CREATURE).sized(0.9F, 1.3F).clientTrackingRange(10));
    public static final EntityType<Minecart> MINECART = register("minecart",
            Builder.of(Minecart::new, MobCategory.MISC).sized(0.98F, 0.7F).clientTrackingRange(8));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F).clientTrackingRange(16));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final int clientTrackingRange;
    private final boolean fireImmune;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        this.factory = b.factory;
        this.category = b.category;
        this.width = b.width;
        this.height = b.height;
        this.eyeHeight = b.eyeHeight >= 0 ? b.eyeHeight : b.height * 0.85F;
        this.clientTrackingRange = b.clientTrackingRange;
        this.fireImmune = b.fireImmune;
        this.key = key;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    /** A new entity of this kind in {@code level}, not yet added to it (null for kinds that cannot be created, e.g. players). */
    public T create(Level level, EntitySpawnReason reason) {
        // Neither the reason nor the level's enabled features are checked here, whereas vanilla
        // returns null for a kind whose feature flags the level does not enable.
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public ResourceKey<EntityType<?>> key() {
        return key;
    }

    public String getDescriptionId() {
        return "entity." + key.identifier().getNamespace() + "." + key.identifier().getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return key.identifier().toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1;
        private int clientTrackingRange = 5;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
