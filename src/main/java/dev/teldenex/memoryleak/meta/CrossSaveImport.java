package dev.teldenex.memoryleak.meta;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Read-only extraction of a built chunk from another save's region files.
 *
 * <p>The region headers of a save directory are scanned, the heaviest chunks
 * (by sector count) are decoded within a fixed read budget, and a chunk that
 * looks lived in &mdash; domestic block entities plus built materials &mdash;
 * is cut into a fixed-height band of blocks. Chunks carrying vanilla structure
 * references are skipped. If no furnished chunk is found, a merely built one
 * is used instead. Every file is opened in read mode only.</p>
 */
public final class CrossSaveImport {
  private CrossSaveImport() {
  }

  private static final int SCAN = 5;
  private static final int CANDIDATES = 4;
  /** Height of the Y band copied into the fragment. */
  private static final int BAND = 14;
  /** Most blocks a fragment may hold. */
  private static final int MAX_BLOCKS = 3600;
  /** Built blocks a built-only chunk needs to count at all. */
  private static final int MIN_BUILT_VOLUME = 30;
  private static final int MIN_BUILT_SPAN = 3;
  /** Region files considered. */
  private static final int MAX_REGION_FILES = 256;
  /**
   * Header chunks kept per region file before any are read.
   *
   * <p>Only the occupied slots with the largest sector counts are kept, so the
   * chunks most likely to hold built structure are read first and the number
   * of reads per file stays bounded.</p>
   */
  private static final int PER_FILE_KEEP = 128;
  private static final int MIN_WEIGHT = 2;
  /**
   * Most chunks that may be read before the search stops and uses whatever
   * candidates it has gathered.
   */
  private static final int MAX_CHUNK_READS = 600;
  /** The search stops once this many furnished houses have been gathered. */
  private static final int HOUSE_TARGET = 24;
  /** Built palette entries a chunk must show before it is decoded as a built-only candidate. */
  private static final int MIN_CHEAP_SCORE = 8;

  /** A finished excerpt: blocks as x,y,z offsets from the band's bottom corner. */
  public static final class Fragment {
    public final List<BlockPos> offsets = new ArrayList<>();
    public final List<BlockState> states = new ArrayList<>();
    /**
     * Width is always one chunk. Height is set by band.
     */
    public int sizeX = 16, sizeY, sizeZ = 16;

    public boolean isEmpty() {
      return this.offsets.isEmpty();
    }
  }

  // Last chosen candidate, so the next import can avoid repeating it.
  private static final Random RNG = new Random();
  private static String LAST_PICK = null;

  /**
   * Whether a block name looks like a placed building material or furnishing.
   * Natural materials (stone, sand, gravel, dirt) are deliberately absent.
   */
  private static boolean looksBuilt(String name) {
    return name.contains("planks") || name.contains("stripped_") || name.contains("glass")
        || name.contains("brick") || name.contains("_door") || name.contains("wool")
        || name.contains("_fence") || name.contains("stairs") || name.contains("_slab")
        || name.contains("crafting") || name.contains("chest") || name.contains("furnace")
        || name.contains("lantern") || name.contains("torch") || name.contains("_bed")
        || name.contains("concrete") || name.contains("bookshelf") || name.contains("_wall")
        || name.contains("ladder") || name.contains("polished_") || name.contains("bricks")
        || name.contains("_stairs") || name.contains("glass_pane") || name.contains("_trapdoor")
        || name.contains("door") || name.contains("_pressure_plate")
        || name.contains("cut_") || name.contains("chiseled_");
  }

  /** Decoded candidate chunk: chunk-local x/z, absolute y. */
  private static final class Decoded {
    final List<int[]> pos = new ArrayList<>();
    final List<BlockState> states = new ArrayList<>();
    /**
     * Includes natural terrain and is used only when no built block was recorded.
     */
    int maxY = Integer.MIN_VALUE;
    /** Highest <em>built</em> block, ignoring natural terrain. */
    int maxBuiltY = Integer.MIN_VALUE;
    int minBuiltY = Integer.MAX_VALUE;
    int builtVolume = 0;
    int builtMaterials = 0;
    /** Domestic block entities (containers, furnaces, beds, ...). */
    int blockEntities = 0;

    /** Vertical course count of the chunk&rsquo;s built fabric. */
    int builtSpan() {
      // Built blocks at y 64 and y 66 give a span of 3.
      return this.maxBuiltY == Integer.MIN_VALUE ? 0 : this.maxBuiltY - this.minBuiltY + 1;
    }

    /** At least one domestic block entity and some built fabric over two or more courses. */
    boolean qualifiesAsHouse() {
      if (this.blockEntities < 1) return false;
      // A house needs at least one domestic block entity, 6 built blocks and two built courses.
      return this.builtVolume >= 6 && builtSpan() >= 2;
    }

    int houseScore() {
      return this.builtVolume + this.builtMaterials * 10 + Math.min(builtSpan(), 16) * 8
          + this.blockEntities * 40;
    }
  }

  /**
   * Searches the save's region files for a built chunk and excerpts its built
   * core.
   *
   * <p>The heaviest chunks across up to {@link #MAX_REGION_FILES} region files
   * are read first; furnished houses are preferred, built-only chunks are the
   * fallback, and one candidate is picked at random, avoiding the previous
   * pick where possible.</p>
   *
   * @param server   to resolve block states through
   * @param saveDir  world directory holding the {@code region} folder
   * @return a compact excerpt, or {@code null} if nothing suitable was found
   */
  public static Fragment extractNearOrigin(MinecraftServer server, File saveDir) {
    try {
      File regionDir = new File(saveDir, "region");
      // listFiles yields null when the region folder is missing or unreadable.
      File[] regions = regionDir.listFiles((d, n) -> n.endsWith(".mca"));
      if (regions == null || regions.length == 0) return null;
      HolderGetter<Block> blocks = server.registryAccess().lookupOrThrow(Registries.BLOCK);
      // Header sweep: read each region's location table once and gather the
      // heavier occupied slots as {file, slotIndex, sectorCount}.
      List<long[]> occ = new ArrayList<>();
      // Files past the cap are ignored, and their order follows listFiles, which has no set
      // ordering.
      int nfiles = Math.min(regions.length, MAX_REGION_FILES);
      for (int fi = 0; fi < nfiles; fi++) collectHeavyChunks(regions[fi], fi, occ);
      if (occ.isEmpty()) return null;
      // Heaviest chunks first across all files; the sector count comes from the
      // header, so ranking costs no decompression.
      occ.sort(Comparator.comparingLong((long[] a) -> a[2]).reversed());

      // Furnished houses found so far, with their "file#slot" labels.
      List<Decoded> best = new ArrayList<>();
      List<String> bestLabel = new ArrayList<>();
      // Fallback tier for worlds with no furnished chunk: chunks that are
      // merely built.
      List<Decoded> builtBest = new ArrayList<>();
      List<String> builtBestLabel = new ArrayList<>();
      int charged = 0;
      // Only successfully read chunks count against the read budget.
      for (long[] e : occ) {
        // The search ends at the read budget or at HOUSE_TARGET houses, whichever comes first.
        // Built-only chunks never end it.
        if (charged >= MAX_CHUNK_READS || best.size() >= HOUSE_TARGET) break;
        // e[0] is an index below nfiles, so it is always within regions.
        File f = regions[(int) e[0]];
        int slot = (int) e[1];
        CompoundTag root = readChunkAt(f, slot);
        if (root == null) continue;
        charged++;
        // Chunks carrying vanilla structure references are refused outright.
        if (hasVanillaStructure(root)) continue;
        String label = f.getName() + "#" + slot;
        // Chunks with domestic block entities are judged as houses; the rest
        // only as built-only fallbacks, after a cheap palette check.
        if (countDomesticBlockEntities(root) >= 1) {
          Decoded d = decodeChunk(root, blocks);
          if (d != null && d.qualifiesAsHouse()) {
            best.add(d);
            bestLabel.add(label);
          }
        } else if (builtBest.size() < HOUSE_TARGET && cheapScore(root) >= MIN_CHEAP_SCORE) {
          Decoded d = decodeChunk(root, blocks);
          // A built-only chunk needs 30 built blocks, 4 distinct built states and a span of 4,
          // which is stricter than a house because it has no furnishing to vouch for it.
          if (d != null && d.builtVolume >= MIN_BUILT_VOLUME && d.builtMaterials >= 4
              && d.builtSpan() >= 4) {
            builtBest.add(d);
            builtBestLabel.add(label);
          }
        }
      }
      // Prefer a furnished house; with none, use a built-only chunk instead.
      List<Decoded> src = !best.isEmpty() ? best : builtBest;
      List<String> srcLabel = !best.isEmpty() ? bestLabel : builtBestLabel;
      if (src.isEmpty()) return null;
      // Favour variety over always stamping the same chunk.
      int pick = chooseVaried(srcLabel);
      LAST_PICK = srcLabel.get(pick);
      return band(src.get(pick));
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Reads a region header and appends occupied chunk slots of at least two
   * sectors to {@code out} as {@code {fileIndex, slotIndex, sectorCount}}.
   *
   * <p>The sector count is the lowest byte of each 4-byte location entry; an
   * empty slot reads as zero. Within the file only the {@link #PER_FILE_KEEP}
   * largest chunks are kept.</p>
   */
  private static void collectHeavyChunks(File regionFile, int fileIndex, List<long[]> out) {
    try (RandomAccessFile raf = new RandomAccessFile(regionFile, "r")) {
      // A file shorter than the 4096-byte location table yields nothing.
      if (raf.length() < 4096) return;
      byte[] hdr = new byte[4096];
      raf.seek(0);
      raf.readFully(hdr);
      List<long[]> local = new ArrayList<>();
      for (int s = 0; s < 1024; s++) {
        int loc = ((hdr[s * 4] & 0xFF) << 24) | ((hdr[s * 4 + 1] & 0xFF) << 16)
            | ((hdr[s * 4 + 2] & 0xFF) << 8) | (hdr[s * 4 + 3] & 0xFF);
        if (loc == 0) continue;
        // A chunk that fits in one sector is too small to be kept.
        int sectors = loc & 0xFF;
        if (sectors < 2) continue;
        // {fileIndex, slotIndex, sectorCount}: the third value is the rank
        // key, the first two locate the chunk for decoding without a rescan.
        local.add(new long[] { fileIndex, s, sectors });
      }
      // Heaviest first, so the per-file cap keeps the largest chunks.
      local.sort(Comparator.comparingLong((long[] a) -> a[2]).reversed());
      for (int i = 0, keep = Math.min(PER_FILE_KEEP, local.size()); i < keep; i++) {
        out.add(local.get(i));
      }
    } catch (Throwable ignored) {
      // Unreadable region file: contributes nothing, never throws.
    }
  }

  /**
   * Decodes one chunk out of a region file by its header slot index, opening
   * the file for this read only.
   */
  private static CompoundTag readChunkAt(File regionFile, int slot) {
    try (RandomAccessFile raf = new RandomAccessFile(regionFile, "r")) {
      // slot%32 is the chunk's x within the region and slot/32 is its z.
      return readChunk(raf, slot % 32, slot / 32);
    } catch (Throwable ignored) {
      return null;
    }
  }

  /**
   * Picks a candidate index that avoids repeating {@link #LAST_PICK} when an
   * alternative exists. Falls back to a uniform pick when every candidate is
   * the last pick.
   */
  private static int chooseVaried(List<String> labels) {
    List<Integer> fresh = new ArrayList<>();
    for (int i = 0; i < labels.size(); i++) {
      if (!labels.get(i).equals(LAST_PICK)) fresh.add(i);
    }
    if (!fresh.isEmpty()) return fresh.get(RNG.nextInt(fresh.size()));
    // Reached only when every label equals LAST_PICK. Labels are unique per chunk, so this means a
    // single candidate that was also the last pick.
    return RNG.nextInt(labels.size());
  }

  /** Counts built-looking palette entries in sections from Y=2 upward. */
  private static int cheapScore(CompoundTag root) {
    int score = 0;
    ListTag sections = listOf(root, "sections");
    for (int i = 0; i < sections.size(); i++) {
      CompoundTag sec = compAt(sections, i);
      // Scores palette entries, not blocks, and has no upper section limit, unlike decodeChunk's 2
      // to 9.
      if (sec.getByteOr("Y", (byte) 0) >= 2) {
        for (int p = 0, n = listOf(compOf(sec, "block_states"), "palette").size(); p < n; p++) {
          if (looksBuilt(compAt(listOf(compOf(sec, "block_states"), "palette"), p).getStringOr("Name", ""))) score++;
        }
      }
    }
    return score;
  }

  private static Decoded decodeChunk(CompoundTag root, HolderGetter<Block> blocks) {
    Decoded d = new Decoded();
    Set<BlockState> built = new HashSet<>();
    ListTag sections = listOf(root, "sections");
    for (int i = 0; i < sections.size(); i++) {
      CompoundTag sec = compAt(sections, i);
      int secY = sec.getByteOr("Y", (byte) 0);
      // Only sections 2 to 9 are decoded, which is absolute y 32 to 159.
      if (secY < 2 || secY > 9) continue;
      CompoundTag bs = compOf(sec, "block_states");
      ListTag palette = listOf(bs, "palette");
      int pSize = palette.size();
      // A section with no palette holds nothing to decode.
      if (pSize == 0) continue;
      BlockState[] ps = new BlockState[pSize];
      boolean[] psBuilt = new boolean[pSize];
      for (int p = 0; p < pSize; p++) {
        CompoundTag pe = compAt(palette, p);
        psBuilt[p] = looksBuilt(pe.getStringOr("Name", ""));
        try {
          ps[p] = NbtUtils.readBlockState(blocks, pe);
        } catch (Throwable t) {
          // An entry that cannot be resolved stays null, and its cells are skipped later.
          ps[p] = null;
        }
      }
      // A one-entry palette carries no data array, so all 4096 cells take that state.
      if (pSize == 1) {
        BlockState only = ps[0];
        if (only == null || only.isAir()) continue;
        for (int idx = 0; idx < 4096; idx++) {
          // Section 2 covers y 32 to 47.
          int y = secY * 16 + (idx >> 8);
          record(d, built, only, psBuilt[0], idx & 15, y, (idx >> 4) & 15);
        }
      } else {
        long[] data = longArrayOf(bs, "data");
        if (data == null || data.length == 0) continue;
        // Bits per palette index are the width needed to index the palette, but never below 4. For
        // a palette of 17 entries, 16 needs 5 bits; a palette of 5 needs 3, raised to 4.
        int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(pSize - 1));
        // An index never spans two longs, so any high bits left over in each long stay unused. At
        // 5 bits that is 12 indices per long with 4 bits spare, and 342 longs for 4096 cells.
        int perLong = 64 / bits;
        long mask = (1L << bits) - 1;
        for (int idx = 0; idx < 4096; idx++) {
          int li = idx / perLong;
          // A data array shorter than 4096 cells ends the section early rather than throwing.
          if (li >= data.length) break;
          // Cells are ordered y*256 + z*16 + x, so idx>>8 is the section-local y, (idx>>4)&15 is z
          // and idx&15 is x.
          int pi = (int) ((data[li] >>> ((idx % perLong) * bits)) & mask);
          // An index pointing past the palette is skipped.
          if (pi < 0 || pi >= pSize) continue;
          BlockState s = ps[pi];
          if (s == null || s.isAir()) continue;
          int y = secY * 16 + (idx >> 8);
          record(d, built, s, psBuilt[pi], idx & 15, y, (idx >> 4) & 15);
        }
      }
    }
    if (d.pos.isEmpty()) return null;
    // Counts distinct built states, so two orientations of one stair count as two materials.
    d.builtMaterials = built.size();
    d.blockEntities = countDomesticBlockEntities(root);
    return d;
  }

  /** Counts block entities that mark a lived-in place &mdash; never spawners or vaults. */
  private static int countDomesticBlockEntities(CompoundTag root) {
    int n = 0;
    ListTag bes = listOf(root, "block_entities");
    for (int i = 0; i < bes.size(); i++) {
      if (looksDomesticBE(compAt(bes, i).getStringOr("id", ""))) n++;
    }
    return n;
  }

  private static boolean looksDomesticBE(String id) {
    if (id.isEmpty()) return false;
    // Spawners, sculk, vaults, suspicious blocks and portals never count.
    if (id.contains("spawner") || id.contains("sculk") || id.contains("vault")
        || id.contains("suspicious") || id.contains("portal")) return false;
    // Containers (chest, barrel, shulker, ...) and plain domestic furnishings
    // (bed, lectern, jukebox, ...).
    return id.contains("chest") || id.contains("furnace") || id.contains("sign")
        || id.contains("barrel") || id.contains("smoker") || id.contains("hopper")
        || id.contains("brewing") || id.contains("bed") || id.contains("lectern")
        || id.contains("bell") || id.contains("campfire") || id.contains("beehive")
        || id.contains("shulker") || id.contains("dispenser") || id.contains("dropper")
        || id.contains("jukebox") || id.contains("banner") || id.contains("crafter")
        || id.contains("enchant") || id.contains("anvil") || id.contains("bookshelf")
        || id.contains("comparator") || id.contains("note") || id.contains("skull")
        || id.contains("flower_pot") || id.contains("decorated_pot");
  }

  /** Whether the chunk carries any vanilla structure references. */
  private static boolean hasVanillaStructure(CompoundTag root) {
    CompoundTag st = compOf(root, "structures");
    // Both key spellings are checked. A missing key reads as an empty compound of size 0.
    return compOf(st, "References").size() > 0 || compOf(st, "references").size() > 0;
  }

  private static void record(Decoded d, Set<BlockState> built, BlockState s, boolean isBuilt,
                             int x, int y, int z) {
    d.states.add(s);
    d.pos.add(new int[] {x, y, z});
    if (y > d.maxY) d.maxY = y;
    if (isBuilt) {
      d.builtVolume++;
      built.add(s);
      if (y > d.maxBuiltY) d.maxBuiltY = y;
      if (y < d.minBuiltY) d.minBuiltY = y;
    }
  }

  private static Fragment band(Decoded d) {
    // Cut the band at the highest built block, falling back to the raw top,
    // so the band ends at the structure's top rather than at terrain above it.
    int anchor = d.maxBuiltY != Integer.MIN_VALUE ? d.maxBuiltY : d.maxY;
    // With the anchor at 80, the band covers y 67 to 80 and offsets run 0 to 13.
    int yMin = anchor - BAND + 1;
    Fragment f = new Fragment();
    f.sizeY = BAND;
    for (int i = 0; i < d.pos.size(); i++) {
      int[] p = d.pos.get(i);
      if (p[1] < yMin || p[1] > anchor) continue;
      f.offsets.add(new BlockPos(p[0], p[1] - yMin, p[2]));
      f.states.add(d.states.get(i));
      // Blocks are kept in decode order, so a capped fragment holds lower sections and lower y
      // first.
      if (f.offsets.size() >= MAX_BLOCKS) break;
    }
    return f.isEmpty() ? null : f;
  }

  // ---- minimal MCA region reading --------------------------------------

  private static CompoundTag readChunk(RandomAccessFile raf, int lx, int lz) throws IOException {
    // Slot = x + z*32. readChunkAt passes slot%32 and slot/32, which rebuilds the same slot.
    int idx = (lx & 31) + (lz & 31) * 32;
    raf.seek(idx * 4L);
    int loc = raf.readInt();
    if (loc == 0) return null;
    // The upper three bytes give the start in 4096-byte sectors and the low byte gives the sector
    // count. A location of 0x00000502 starts at byte 20480 and spans 2 sectors.
    int offset = loc >>> 8;
    raf.seek(offset * 4096L);
    // The length includes the compression byte, so the payload is len-1 bytes and a length of 1 or
    // less has no payload.
    int len = raf.readInt();
    if (len <= 1) return null;
    int compression = raf.readUnsignedByte();
    if ((compression & 0x80) != 0) return null; // external .mcc overflow chunk
    byte[] data = new byte[len - 1];
    raf.readFully(data);
    InputStream in;
    // Type 1 is gzip and type 2 is zlib. Any other type is read as uncompressed.
    if (compression == 1) {
      in = new GZIPInputStream(new ByteArrayInputStream(data));
    } else if (compression == 2) {
      in = new InflaterInputStream(new ByteArrayInputStream(data));
    } else {
      in = new ByteArrayInputStream(data);
    }
    try (DataInputStream din = new DataInputStream(in)) {
      return NbtIo.read(din, NbtAccounter.unlimitedHeap());
    } catch (Throwable t) {
      return null;
    }
  }

  /**
   * A missing or wrong-typed key yields an empty list, so loops over it run zero times.
   */
  private static ListTag listOf(CompoundTag c, String key) {
    Tag t = c.get(key);
    return t instanceof ListTag lt ? lt : new ListTag();
  }

  /**
   * A missing or wrong-typed key yields an empty compound, so lookups on it find nothing.
   */
  private static CompoundTag compOf(CompoundTag c, String key) {
    Tag t = c.get(key);
    return t instanceof CompoundTag ct ? ct : new CompoundTag();
  }

  private static CompoundTag compAt(ListTag l, int i) {
    Tag t = l.get(i);
    return t instanceof CompoundTag ct ? ct : new CompoundTag();
  }

  private static long[] longArrayOf(CompoundTag c, String key) {
    Tag t = c.get(key);
    // Unlike the other helpers, this returns null rather than an empty value.
    return t instanceof LongArrayTag la ? la.getAsLongArray() : null;
  }
}
