package dev.teldenex.memoryleak.meta;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class CrossSaveImportTest {

    /** A chunk with a chest and three courses of oak planks in section Y=4, as the game stores it. */
    private static CompoundTag furnishedChunk() {
        ListTag palette = new ListTag();
        for (String name : new String[] {"minecraft:air", "minecraft:oak_planks", "minecraft:chest"}) {
            CompoundTag entry = new CompoundTag();
            entry.putString("Name", name);
            palette.add(entry);
        }
        long[] data = new long[256];            // 3 palette entries -> 4 bits, 16 blocks per long
        for (int idx = 0; idx < 3 * 256; idx++) {
            data[idx / 16] |= 1L << ((idx % 16) * 4);
        }
        data[3 * 256 / 16] |= 2L;               // a chest on the fourth course
        CompoundTag states = new CompoundTag();
        states.put("palette", palette);
        states.put("data", new LongArrayTag(data));
        CompoundTag section = new CompoundTag();
        section.putByte("Y", (byte) 4);
        section.put("block_states", states);
        ListTag sections = new ListTag();
        sections.add(section);
        CompoundTag chest = new CompoundTag();
        chest.putString("id", "minecraft:chest");
        ListTag blockEntities = new ListTag();
        blockEntities.add(chest);
        CompoundTag root = new CompoundTag();
        root.put("sections", sections);
        root.put("block_entities", blockEntities);
        return root;
    }

    /** Writes a region file holding one zlib-compressed chunk in slot 0, two sectors long. */
    private static void writeRegion(File file, CompoundTag chunk) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            NbtIo.write(chunk, out);
        }
        byte[] payload = bytes.toByteArray();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.writeInt((2 << 8) | 2);             // offset 2 sectors, 2 sectors long
            raf.seek(2 * 4096L);
            raf.writeInt(payload.length + 1);
            raf.writeByte(2);
            raf.write(payload);
            raf.setLength(4 * 4096L);
        }
    }

    @Test
    void extractsAFurnishedChunkAndNothingWithoutRegions() throws Exception {
        MinecraftServer server = TestGame.start("cross-save");
        File save = Files.createTempDirectory("other-save").toFile();
        assertNull(CrossSaveImport.extractNearOrigin(server, save));

        File region = new File(save, "region");
        assertTrue(region.mkdirs());
        writeRegion(new File(region, "r.0.0.mca"), furnishedChunk());
        CrossSaveImport.Fragment fragment = CrossSaveImport.extractNearOrigin(server, save);
        assertNotNull(fragment);
        assertFalse(fragment.isEmpty());
        assertTrue(fragment.states.contains(Blocks.OAK_PLANKS.defaultBlockState()));
        assertTrue(fragment.states.contains(Blocks.CHEST.defaultBlockState()));
        server.stopServer();
    }
}
