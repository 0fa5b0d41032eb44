/*
 * Swaps one random occupied, non-glass slot among a player's first 36 inventory slots for a glass
 * block custom-named "null", and keeps a copy of the original in a shared pending list. Each tick
 * counts every pending entry down and puts the item back when its timer ends or its player is
 * removed. The tick then may plant a new marker on a random non-spectator player, if the feature
 * is on, integrity is at or below the configured limit and the cooldown is over. An item is
 * written back only if the marker still sits in its slot.
 */
package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/**
 * Rare inventory glitch: an item in the player's inventory is briefly swapped for a
 * glass block named "null", then put back if the marker is still in that slot.
 */
public final class NullItemGlitch {

    private static final Random RNG = new Random();
    private static final Component NULL_MARKER_NAME = Component.literal("null");
    private static int cooldown = 0;

    /**
     * One planted marker: the player and slot it went into, a copy of the replaced stack, and the
     * ticks left before it is put back.
     */
    private static final class Pending {
        final ServerPlayer player;
        final int slot;
        final ItemStack original;
        int ticksLeft;

        Pending(ServerPlayer player, int slot, ItemStack original, int ticksLeft) {
            this.player = player;
            this.slot = slot;
            this.original = original;
            this.ticksLeft = ticksLeft;
        }
    }

    private static final List<Pending> PENDING = new ArrayList<>();

    private NullItemGlitch() {
    }

    public static boolean forceGlitch(ServerPlayer player) {
        try {
            if (player == null || player.isRemoved()) return false;
            return plantMarker(player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        try {
            if (!PENDING.isEmpty()) {
                Iterator<Pending> it = PENDING.iterator();
                while (it.hasNext()) {
                    Pending p = it.next();
                    // An entry is kept only while its timer stays positive and the player is still
                    // present. With ticksLeft 1 it drops to 0 and is restored this tick. A removed
                    // player is restored at once, whatever time is left.
                    if (--p.ticksLeft > 0 && !p.player.isRemoved()) continue;
                    it.remove();
                    restorePending(p);
                }
            }

            // The cooldown counts down even while the feature is off or integrity is too high.
            if (cooldown > 0) cooldown--;

            // The test is strictly greater, so integrity exactly at the limit still allows a
            // glitch.
            if (!cfg.nullItemGlitch || integrity > cfg.nullItemGlitchIntegrity) return;
            // Rare by design: a 1-in-1800 chance per tick once off cooldown.
            if (cooldown > 0 || RNG.nextInt(1800) != 0) return;

            List<ServerPlayer> players = server.getPlayerList().getPlayers();
            if (players.isEmpty()) return;
            ServerPlayer player = players.get(RNG.nextInt(players.size()));
            if (player.isSpectator()) return;
            // The cooldown is set only when a marker was really planted, to 900 to 2699 ticks.
            if (plantMarker(player)) cooldown = 900 + RNG.nextInt(1800); // +45..135s
        } catch (Throwable ignored) {
        }
    }

    private static boolean plantMarker(ServerPlayer player) {
        Inventory inv = player.getInventory();
        int size = Math.min(36, inv.getContainerSize());
        List<Integer> candidates = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ItemStack stack = inv.getItem(i);
            // Glass slots are skipped, and so are slots already waiting on this same player
            // object, so no slot gets two entries.
            if (!stack.isEmpty() && stack.getItem() != Blocks.GLASS.asItem() && !isPending(player, i)) {
                candidates.add(i);
            }
        }
        if (candidates.isEmpty()) return false;

        int slot = candidates.get(RNG.nextInt(candidates.size()));
        ItemStack original = inv.getItem(slot).copy();
        ItemStack marker = new ItemStack(Blocks.GLASS);
        marker.set(DataComponents.CUSTOM_NAME, NULL_MARKER_NAME);
        inv.setItem(slot, marker);
        PENDING.add(new Pending(player, slot, original, 20 + RNG.nextInt(10))); // ~1s
        return true;
    }

    /**
     * A match needs both the glass item and a custom name equal to "null".
     */
    private static boolean isMarker(ItemStack stack) {
        return stack.getItem() == Blocks.GLASS.asItem()
            && NULL_MARKER_NAME.equals(stack.get(DataComponents.CUSTOM_NAME));
    }

    private static boolean isPending(ServerPlayer player, int slot) {
        for (Pending pending : PENDING) {
            if (pending.player == player && pending.slot == slot) return true;
        }
        return false;
    }

    /** Puts this player's swapped items back now, before their inventory is saved, dropped or copied. */
    public static void restore(ServerPlayer player) {
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            // Entries are matched by UUID here, not by object, so entries stored against an
            // earlier player object for the same player are still found.
            if (!p.player.getUUID().equals(player.getUUID())) continue;
            it.remove();
            restorePending(p);
        }
    }

    private static void restorePending(Pending pending) {
        try {
            // After a respawn the inventory (copied or not) is the one of the player online now.
            ServerPlayer now = pending.player.level().getServer().getPlayerList().getPlayer(pending.player.getUUID());
            Inventory inv = (now != null ? now : pending.player).getInventory();
            // If the player moved or replaced the marker, nothing is written and the slot keeps
            // its current contents.
            if (pending.slot >= 0 && pending.slot < inv.getContainerSize() && isMarker(inv.getItem(pending.slot))) {
                inv.setItem(pending.slot, pending.original);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Every entry is restored at once, whatever time it has left, and then the list is emptied.
     */
    public static void restoreAll() {
        for (Pending pending : PENDING) restorePending(pending);
        PENDING.clear();
    }
}
