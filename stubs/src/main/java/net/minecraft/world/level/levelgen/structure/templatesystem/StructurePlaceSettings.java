// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: how a
// template is placed. The mod uses the defaults only (no rotation, no mirror), which is all this models.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
    public StructurePlaceSettings() {
    }
}
