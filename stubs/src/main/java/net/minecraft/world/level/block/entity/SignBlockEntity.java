// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignBlockEntity: a sign's front and back text (saved
// as front_text and back_text, each {messages, color}).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.DyeColor;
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
        // Minecraft returns false when the given text is the one already held; this stub always
        // returns true.
        return true;
    }

    public SignText getText(boolean front) {
        return front ? frontText : backText;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        // Minecraft also saves is_waxed and each side's has_glowing_text; this stub has no waxing
        // or glow to write.
        tag.put("front_text", save(frontText));
        tag.put("back_text", save(backText));
    }

    @Override
    protected void loadAdditional(CompoundTag tag) {
        frontText = load(tag.getCompoundOrEmpty("front_text"));
        backText = load(tag.getCompoundOrEmpty("back_text"));
    }

    private static CompoundTag save(SignText text) {
        ListTag messages = new ListTag();
        for (int line = 0; line < 4; line++) messages.add(ComponentSerialization.CODEC.encode(text.getMessage(line, false)));
        CompoundTag tag = new CompoundTag();
        tag.put("messages", messages);
        tag.putString("color", text.getColor().toString());
        return tag;
    }

    private static SignText load(CompoundTag tag) {
        SignText text = new SignText();
        if (tag.get("messages") instanceof ListTag messages) {
            for (int line = 0; line < Math.min(4, messages.size()); line++) {
                text = text.setMessage(line, ComponentSerialization.CODEC.decode(messages.get(line)));
            }
        }
        for (DyeColor color : DyeColor.values()) {
            if (color.toString().equals(tag.getStringOr("color", ""))) text = text.setColor(color);
        }
        return text;
    }
}
