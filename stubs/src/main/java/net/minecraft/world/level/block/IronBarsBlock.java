// Stand-in for Minecraft's net.minecraft.world.level.block.IronBarsBlock: thin see-through bars and panes.
package net.minecraft.world.level.block;

public class IronBarsBlock extends Block {
    public IronBarsBlock(Properties properties) {
        super(properties.noOcclusion());
    }
}
