// Stand-in for Minecraft's net.minecraft.nbt.NbtAccounter: byte quota and nesting limit while reading NBT.
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private final int maxDepth;
    private long usage;
    private int depth;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, 512);
    }

    public void accountBytes(long bytes) {
        usage += bytes;
        // Over the quota this stub throws IllegalStateException; Minecraft's accounter throws its
        // own NbtAccounterException.
        if (usage > quota) throw new IllegalStateException("NBT tag too big: " + usage + " bytes, quota " + quota);
    }

    public void pushDepth() {
        if (++depth > maxDepth) throw new IllegalStateException("NBT nested deeper than " + maxDepth);
    }

    public void popDepth() {
        depth--;
    }

    public long getUsage() {
        return usage;
    }
}
