// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: a saved block
// layout (size, palette, blocks) that can be placed into a level. Block entity data in the file is not restored.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private record StructureBlockInfo(BlockPos pos, BlockState state) {
    }

    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<StructureBlockInfo> blocks = new ArrayList<>();

    public Vec3i getSize() {
        return size;
    }

    /** Reads the structure file layout: size [x,y,z], palette [{Name,Properties}], blocks [{pos:[x,y,z], state:i}]. */
    public void load(HolderGetter<Block> blockGetter, CompoundTag tag) {
        int[] s = ints(tag.get("size"));
        size = new Vec3i(s[0], s[1], s[2]);
        List<BlockState> palette = new ArrayList<>();
        // Only a single "palette" list is read, while Minecraft also reads a "palettes" list.
        if (tag.get("palette") instanceof ListTag list) {
            for (Tag t : list) palette.add(NbtUtils.readBlockState(blockGetter, (CompoundTag) t));
        }
        blocks.clear();
        if (tag.get("blocks") instanceof ListTag list) {
            for (Tag t : list) {
                CompoundTag b = (CompoundTag) t;
                int[] p = ints(b.get("pos"));
                blocks.add(new StructureBlockInfo(new BlockPos(p[0], p[1], p[2]), palette.get(b.getIntOr("state", 0))));
            }
        }
    }

    private static int[] ints(Tag tag) {
        int[] out = new int[3];
        if (tag instanceof ListTag list) {
            for (int i = 0; i < 3 && i < list.size(); i++) out[i] = ((NumericTag) list.get(i)).box().intValue();
        }
        return out;
    }

    /** Sets every block of the template at offset + its position; false when the template is empty. */
    public boolean placeInWorld(WorldGenLevel level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        // pivot, settings and random go unread here, unlike Minecraft, which rotates and mirrors
        // by the settings.
        if (blocks.isEmpty()) return false;
        for (StructureBlockInfo info : blocks) {
            level.setBlock(offset.offset(info.pos().getX(), info.pos().getY(), info.pos().getZ()), info.state(), flags);
        }
        return true;
    }
}
