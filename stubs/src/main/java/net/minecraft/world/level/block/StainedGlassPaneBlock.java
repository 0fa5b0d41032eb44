// Stand-in for Minecraft's net.minecraft.world.level.block.StainedGlassPaneBlock: a coloured glass pane.
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends IronBarsBlock {
    public StainedGlassPaneBlock(Properties properties) {
        super(properties);
    }
}
