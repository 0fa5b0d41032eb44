// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignBlockEntity: a sign's front and back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text;
        else backText = text;
        setChanged();
        return true;
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }
}
