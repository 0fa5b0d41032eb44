package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.Random;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Once integrity drops below 50, occasionally swaps two inventory slots of one player,
 * more often as integrity falls. Runs server-side.
 */
public final class InventoryDrift {

    private static final Random RNG = new Random();
    private static int cooldown = 600;

    private InventoryDrift() {}

    /** Debug: forces one drift now regardless of integrity/cooldown. */
    public static boolean forceDrift(ServerPlayer player) {
        return drift(player);
    }

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        if (!cfg.inventoryDrift) return;
        if (integrity >= 50.0) return;
        if (--cooldown > 0) return;

        // Cooldown shrinks as integrity falls.
        float frac = (float) Math.min(1.0, (50.0 - integrity) / 50.0);
        cooldown = 1800 + RNG.nextInt(3600) - (int) (2400f * frac);
        if (cooldown < 400) cooldown = 400;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isCreative() || player.isSpectator()) continue;
                if (drift(player)) return; // one player per event
            }
        }
    }

    /** Swaps a random occupied slot with another random slot in the main inventory + hotbar. */
    private static boolean drift(ServerPlayer player) {
        Inventory inv = player.getInventory();
        int size = Math.min(36, inv.getContainerSize());   // main inventory + hotbar
        if (size < 2) return false;
        int a = -1;
        for (int tries = 0; tries < 12; tries++) {
            int s = RNG.nextInt(size);
            if (!inv.getItem(s).isEmpty()) { a = s; break; }
        }
        if (a < 0) return false;
        int b = RNG.nextInt(size);
        if (b == a) b = (b + 1) % size;

        ItemStack ia = inv.getItem(a), ib = inv.getItem(b);
        inv.setItem(a, ib);
        inv.setItem(b, ia);
        // No message: the swap happens silently.
        return true;
    }
}
