package dev.teldenex.memoryleak.meta;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

/**
 * <b>Corrupted tags</b>: a nearby mob briefly has its nametag replaced with
 * corrupted/sinister text (and forced visible). It reverts after a few seconds. This
 * changes an <i>existing</i> mob's name rather than spawning anything, and is bounded,
 * cosmetic and containable.
 */
public final class NametagCorruption {

    private static final Random RNG = new Random();
    private static int cooldown = 0;

    private NametagCorruption() {}

    /** One player: corrupt a nearby mob's tag right now. */
    public static boolean forceCorrupt(ServerLevel level, ServerPlayer player) {
        return corruptNearbyMob(level, player);
    }

    private static final class Entry {
        final Component originalName;
        final boolean originalVisible;
        int ticksLeft;
        Entry(Component originalName, boolean originalVisible, int ticksLeft) {
            this.originalName = originalName;
            this.originalVisible = originalVisible;
            this.ticksLeft = ticksLeft;
        }
    }

    /** Mobs currently wearing a corrupted tag, keyed by entity UUID. */
    private static final Map<UUID, Entry> ACTIVE = new HashMap<>();

    private static final String[] GLITCH = {
        "\u2588\u2588\u2588\u2588", "0xDEADBEEF", "NULL", "missingno", "ERROR", "help me",
        "[CORRUPTED]", "?????", "behind you", "\u2588\u2588 \u2588", "you are not alone",
        "it watches", "do not turn around"
    };

    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();

        // Restore tags that have served their glitch so the mob looks untouched again.
        if (!ACTIVE.isEmpty()) {
            Iterator<Map.Entry<UUID, Entry>> it = ACTIVE.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, Entry> e = it.next();
                Entry entry = e.getValue();
                if (--entry.ticksLeft > 0) continue;
                restore(server, e.getKey(), entry);
                it.remove();
            }
        }

        if (!cfg.nametagCorruption) return;
        if (integrity >= 45.0) return;
        if (--cooldown > 0) return;

        float frac = (float) Math.min(1.0, (45.0 - integrity) / 45.0);
        cooldown = 600 + RNG.nextInt(1200) - (int)(600f * frac); // 10s..90s
        if (cooldown < 200) cooldown = 200;

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.isSpectator()) continue;
                if (corruptNearbyMob(level, player)) return; // one at a time
            }
        }
    }

    /** Replace one nearby mob's nametag with a glitch string (reverted later). */
    private static boolean corruptNearbyMob(ServerLevel level, ServerPlayer player) {
        AABB box = new AABB(player.blockPosition()).inflate(24.0);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, box, LivingEntity::isAlive);
        for (Mob mob : mobs) {
            if (ACTIVE.containsKey(mob.getUUID())) continue; // already corrupted
            Component original = mob.getCustomName();
            boolean visible = mob.isCustomNameVisible();
            String tag = GLITCH[RNG.nextInt(GLITCH.length)];
            mob.setCustomName(Component.literal(tag));
            mob.setCustomNameVisible(true);
            ACTIVE.put(mob.getUUID(), new Entry(original, visible, 60 + RNG.nextInt(120))); // 3-9s
            return true;
        }
        return false;
    }

    private static void restore(MinecraftServer server, UUID id, Entry entry) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity e = level.getEntity(id);
            if (e instanceof Mob mob) {
                mob.setCustomName(entry.originalName);
                mob.setCustomNameVisible(entry.originalVisible);
                return;
            }
        }
        // Mob despawned/unloaded before revert - nothing to restore.
    }

    /** Restore every active corruption immediately. */
    public static void restoreAll(MinecraftServer server) {
        for (Map.Entry<UUID, Entry> e : ACTIVE.entrySet()) restore(server, e.getKey(), e.getValue());
        ACTIVE.clear();
    }
}
