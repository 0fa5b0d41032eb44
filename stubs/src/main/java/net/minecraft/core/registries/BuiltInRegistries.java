// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the game's static registries. Each names the
// class whose constants fill it, loaded on the first read (see MappedRegistry).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK, "net.minecraft.world.level.block.Blocks");
    public static final Registry<Item> ITEM = new MappedRegistry<>(Registries.ITEM, "net.minecraft.world.item.Items");
    public static final Registry<EntityType<?>> ENTITY_TYPE =
            new MappedRegistry<>(Registries.ENTITY_TYPE, "net.minecraft.world.entity.EntityType");
    /**
     * These three registries have no bootstrap class, so they hold only what other code registers,
     * without the vanilla tabs, piece types and structure types Minecraft provides.
     */
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE =
            new MappedRegistry<>(Registries.PARTICLE_TYPE, "net.minecraft.core.particles.ParticleTypes");
    public static final Registry<SoundEvent> SOUND_EVENT =
            new MappedRegistry<>(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final Registry<StructurePieceType> STRUCTURE_PIECE = new MappedRegistry<>(Registries.STRUCTURE_PIECE);
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = new MappedRegistry<>(Registries.STRUCTURE_TYPE);

    private BuiltInRegistries() {
    }
}
