// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.StructureType: a registered kind of structure,
// known by the codec that reads its data.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    MapCodec<S> codec();
}
