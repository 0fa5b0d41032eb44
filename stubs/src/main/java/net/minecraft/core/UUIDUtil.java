// Stand-in for Minecraft's net.minecraft.core.UUIDUtil: UUID codec as an int array of 4 (most significant first).
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

import net.minecraft.nbt.IntArrayTag;

public final class UUIDUtil {
    private UUIDUtil() {
    }

    public static final Codec<UUID> CODEC = Codec.of(u -> new IntArrayTag(uuidToIntArray(u)), t -> {
        if (t instanceof IntArrayTag a && a.getAsIntArray().length == 4) return uuidFromIntArray(a.getAsIntArray());
        throw new IllegalArgumentException("UUID must be an int array of 4: " + t);
    });

    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
}
