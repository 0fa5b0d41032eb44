// Stand-in for Minecraft's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: a container that may
// still hold an unrolled loot table (no one opens containers in this stand-in, so the table stays pending; saved as its
// "LootTable").
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

public class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    private ResourceKey<LootTable> lootTable;

    public RandomizableContainerBlockEntity(BlockPos pos, BlockState state, int size) {
        super(pos, state, size);
    }

    /** Binds a loot table; the seed is not kept, as nothing here rolls loot. */
    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
    }

    /** The pending loot table, or null when there is none. */
    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        if (lootTable != null) tag.putString("LootTable", lootTable.identifier().toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag) {
        super.loadAdditional(tag);
        String table = tag.getStringOr("LootTable", "");
        lootTable = table.isEmpty() ? null : ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(table));
    }
}
