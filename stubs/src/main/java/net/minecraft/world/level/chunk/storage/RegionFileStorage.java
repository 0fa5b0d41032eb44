// Stand-in for Minecraft's net.minecraft.world.level.chunk.storage.RegionFileStorage: a level's chunks in a folder of
// r.<x>.<z>.mca region files of 32x32 chunks each, as the game lays them out. A region file starts with 1024 locations
// (first 4 KiB sector << 8 | sector count, by slot x + z * 32) and 1024 timestamps; each chunk then fills whole sectors as
// [length][compression type][chunk NBT]. Written uncompressed (type 3, the game's "none" region compression), so a
// chunk takes as many sectors as its data needs; zlib (2) and gzip (1) chunks are read too.
package net.minecraft.world.level.chunk.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

public class RegionFileStorage {
    private static final int SECTOR = 4096;
    private static final int UNCOMPRESSED = 3;

    private final Path folder;

    public RegionFileStorage(Path folder) {
        this.folder = folder;
    }

    /** Every chunk kept in the folder's region files. */
    public List<CompoundTag> readAll() throws IOException {
        List<CompoundTag> chunks = new ArrayList<>();
        if (!Files.isDirectory(folder)) return chunks;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path file : files.filter(f -> f.getFileName().toString().endsWith(".mca")).toList()) {
                ByteBuffer region = ByteBuffer.wrap(Files.readAllBytes(file));
                if (region.limit() < 2 * SECTOR) continue;   // no header: no chunks
                for (int slot = 0; slot < 1024; slot++) {
                    int location = region.getInt(slot * 4);
                    if (location != 0) chunks.add(readChunk(region, (location >>> 8) * SECTOR));
                }
            }
        }
        return chunks;
    }

    private static CompoundTag readChunk(ByteBuffer region, int at) throws IOException {
        int length = region.getInt(at);
        int type = region.get(at + 4);
        InputStream in = new ByteArrayInputStream(region.array(), at + 5, length - 1);
        if (type == 1) in = new GZIPInputStream(in);
        else if (type == 2) in = new InflaterInputStream(in);
        else if (type != UNCOMPRESSED) throw new IOException("Unknown chunk compression " + type);
        return NbtIo.read(new DataInputStream(in), NbtAccounter.unlimitedHeap());
    }

    /** Replaces the folder's region files with these chunks (each names its xPos and zPos); emptied regions are deleted. */
    public void writeAll(List<CompoundTag> chunks) throws IOException {
        Map<String, List<CompoundTag>> byRegion = new LinkedHashMap<>();
        for (CompoundTag chunk : chunks) {
            String name = "r." + (chunk.getIntOr("xPos", 0) >> 5) + "." + (chunk.getIntOr("zPos", 0) >> 5) + ".mca";
            byRegion.computeIfAbsent(name, k -> new ArrayList<>()).add(chunk);
        }
        if (byRegion.isEmpty() && !Files.isDirectory(folder)) return;
        Files.createDirectories(folder);
        try (Stream<Path> files = Files.list(folder)) {
            for (Path old : files.filter(f -> f.getFileName().toString().endsWith(".mca")).toList()) {
                if (!byRegion.containsKey(old.getFileName().toString())) Files.delete(old);
            }
        }
        for (Map.Entry<String, List<CompoundTag>> e : byRegion.entrySet()) {
            Files.write(folder.resolve(e.getKey()), region(e.getValue()));
        }
    }

    private static byte[] region(List<CompoundTag> chunks) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(2 * SECTOR);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int now = (int) (System.currentTimeMillis() / 1000);
        for (CompoundTag chunk : chunks) {
            ByteArrayOutputStream nbt = new ByteArrayOutputStream();
            NbtIo.write(chunk, new DataOutputStream(nbt));
            int sectors = (nbt.size() + 5 + SECTOR - 1) / SECTOR;
            int slot = (chunk.getIntOr("xPos", 0) & 31) + (chunk.getIntOr("zPos", 0) & 31) * 32;
            header.putInt(slot * 4, (2 + body.size() / SECTOR) << 8 | sectors);
            header.putInt(SECTOR + slot * 4, now);
            DataOutputStream out = new DataOutputStream(body);
            out.writeInt(nbt.size() + 1);
            out.writeByte(UNCOMPRESSED);
            nbt.writeTo(out);
            out.write(new byte[sectors * SECTOR - nbt.size() - 5]);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(header.array());
        body.writeTo(file);
        return file.toByteArray();
    }
}
