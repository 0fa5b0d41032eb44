// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.DefaultAttributes: attribute suppliers per entity type
// (the vanilla ones here; Fabric's FabricDefaultAttributeRegistry adds the mod's).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    private DefaultAttributes() {
    }

    private static synchronized void bootstrap() {
        if (!SUPPLIERS.isEmpty()) return;
        SUPPLIERS.put(EntityType.PLAYER, Player.createAttributes().build());
        SUPPLIERS.put(EntityType.ZOMBIE, Zombie.createAttributes().build());
        SUPPLIERS.put(EntityType.HUSK, Zombie.createAttributes().build());
        SUPPLIERS.put(EntityType.SKELETON, Skeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.STRAY, Skeleton.createAttributes().build());
        SUPPLIERS.put(EntityType.BOGGED, Skeleton.createAttributes().add(Attributes.MAX_HEALTH, 16.0).build());
        SUPPLIERS.put(EntityType.SPIDER, Spider.createAttributes().build());
        SUPPLIERS.put(EntityType.COW, Animal.createAttributes().add(Attributes.MAX_HEALTH, 10.0).build());
        SUPPLIERS.put(EntityType.SHEEP, Animal.createAttributes().add(Attributes.MAX_HEALTH, 8.0).build());
    }

    public static synchronized AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        bootstrap();
        AttributeSupplier s = SUPPLIERS.get(type);
        // Types with no entry get monster defaults here; vanilla returns null for them.
        return s != null ? s : Monster.createMonsterAttributes().build();
    }

    public static synchronized boolean hasSupplier(EntityType<?> type) {
        bootstrap();
        return SUPPLIERS.containsKey(type);
    }

    /** Where Fabric's registry puts a mod type's attributes. */
    public static synchronized void register(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        bootstrap();
        SUPPLIERS.put(type, supplier);
    }
}
