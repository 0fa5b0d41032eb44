package dev.teldenex.memoryleak.meta;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.registry.ModNetworking;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/**
 * Tab-list phantom: a fake player appears in the tab list mid-session, announced with a
 * yellow "joined the game" system message, and quietly leaves a few seconds later.
 * The entry uses a throwaway profile, so its skin/head never loads.
 */
public final class PhantomTab {

    private PhantomTab() {}

    private static final Random RNG = new Random();

    /** Plausible, slightly "off" names, picked uniformly. */
    private static final String[] NAMES = {
            "Quillmoth",
            "the_witness",
            "you",              // self-ref
            "Player", "Player457", "null",
            "████",             // corrupt/unreadable
            "[CORRUPTED]", "0xDEADBEEF", "not_alone", "MISSINGNO", "behind_you"
    };

    /** Currently-active ghost (cleared after its brief 5-13s lifetime). */
    private static UUID activeId = null;
    /** Name of the active ghost, kept so removal is sent for the same name. */
    private static String activeName = null;
    /** Ticks until the active ghost is removed. */
    private static int ticksLeft = 0;
    /** Ticks until the NEXT ghost is allowed to spawn. Re-rolled on every spawn. */
    private static int cooldownTicks = 0;
    /** Cooldown range, in ticks: 1800..4799 (1.5-4 minutes). */
    private static final int MIN_COOLDOWN = 1800;
    private static final int COOLDOWN_JITTER = 3000;

    /**
     * Expire the active fake player, and - rarely, at or below
     * {@link MemoryLeakConfig#phantomTabIntegrity} - inject a new one.
     */
    public static void tick(MinecraftServer server, double integrity) {
        MemoryLeakConfig cfg = MemoryLeakConfig.get();
        // Active phantom: count its lifetime down and clear when expired. Lifetime
        // management MUST run regardless of integrity so the ghost still gets cleaned up.
        if (activeId != null) {
            if (--ticksLeft <= 0) removeActive(server);
            // Returning here means the spawn cooldown does not count down while a ghost is shown,
            // so the gap between ghosts is lifetime plus cooldown plus the random wait.
            return;
        }
        if (!cfg.phantomTab) return;
        // Uses ">" so a spawn can happen exactly at the threshold.
        if (integrity > cfg.phantomTabIntegrity) return;
        // With no one online, neither the cooldown nor the roll is consumed.
        if (server.getPlayerList().getPlayers().isEmpty()) return;
        // The cooldown is what keeps this rare; no rolls while it runs.
        if (cooldownTicks > 0) { cooldownTicks--; return; }
        // Per-roll chance keeps even an off-cooldown roll rare.
        if (RNG.nextInt(2200) != 0) return;
        spawn(server);
        cooldownTicks = MIN_COOLDOWN + RNG.nextInt(COOLDOWN_JITTER);
    }

    /** Spawns a ghost immediately, regardless of integrity or the config toggle.
     *  Returns false when there is no server or no player to show it to. */
    public static boolean forceJoin(MinecraftServer server) {
        return forceJoin(server, null);
    }

    /** Like {@link #forceJoin(MinecraftServer)}, but shows {@code forcedName} instead of a
     *  random name when it is non-empty. */
    public static boolean forceJoin(MinecraftServer server, String forcedName) {
        if (server == null) return false;
        if (server.getPlayerList().getPlayers().isEmpty()) return false;
        // Removing first keeps at most one ghost listed; overwriting activeId would otherwise lose
        // the old entry's removal.
        if (activeId != null) removeActive(server);
        spawn(server, forcedName);
        // Forced spawns reset the cooldown too, so a natural ghost does not follow right after.
        cooldownTicks = MIN_COOLDOWN + RNG.nextInt(COOLDOWN_JITTER);
        return true;
    }

    /** Cleanup: drop the active ghost. */
    public static void restoreAll(MinecraftServer server) {
        if (activeId != null) removeActive(server);
    }

    private static void spawn(MinecraftServer server) {
        spawn(server, null);
    }

    private static void spawn(MinecraftServer server, String forcedName) {
        String name = (forcedName != null && !forcedName.isEmpty())
                ? forcedName : NAMES[RNG.nextInt(NAMES.length)];
        UUID id = UUID.randomUUID();
        GameProfile profile = new GameProfile(id, name);
        // Tag the profile as a phantom.
        try { profile.properties().put("memoryleak_phantom", new Property("memoryleak_phantom", "1")); } catch (Throwable ignored) {}

        // Build a single-entry packet listing this fake player and send it directly to each
        // real player's connection.
        EnumSet<ClientboundPlayerInfoUpdatePacket.Action> actions = EnumSet.of(
                ClientboundPlayerInfoUpdatePacket.Action.ADD_PLAYER,
                ClientboundPlayerInfoUpdatePacket.Action.UPDATE_LISTED
        );
        ClientboundPlayerInfoUpdatePacket packet = new ClientboundPlayerInfoUpdatePacket(actions, List.of());

        ClientboundPlayerInfoUpdatePacket.Entry entry = buildEntry(id, profile, name);

        packet.entries = List.of(entry);

        MemoryLeak.devLog(
                "[MemoryLeak] TAB phantom: injecting fake player '" + name + "' into the player list."
        );
        // The packet goes straight to each connection, so the server's own player list never
        // contains the ghost.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            try { ModNetworking.sendPhantomTab(p, name, true); } catch (Throwable ignored) {}
            p.connection.send(packet);
        }

        // Only a chat line is sent; no real join takes place.
        Component joinMsg = Component.literal(name + " joined the game").withStyle(ChatFormatting.YELLOW);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.sendSystemMessage(joinMsg);
        }

        // Lifetime: remove the ghost after ~5-13 s.
        activeId = id;
        activeName = name;
        // 100..259 ticks, about 5 to 13 seconds.
        ticksLeft = 100 + RNG.nextInt(160);
    }

    private static void removeActive(MinecraftServer server) {
        // Snapshot before the field-clear.
        UUID id = activeId;
        String name = activeName;
        // Fields are cleared before any sending, so the ghost counts as gone even if a send below
        // throws.
        activeId = null;
        activeName = null;
        ticksLeft = 0;
        // With a null server the state is still cleared, but no removal reaches clients.
        if (id == null || server == null) return;
        ClientboundPlayerInfoRemovePacket remove = new ClientboundPlayerInfoRemovePacket(List.of(id));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            p.connection.send(remove);
            if (name != null) {
                try { ModNetworking.sendPhantomTab(p, name, false); }
                catch (Throwable ignored) {}
            }
        }
    }

    private static ClientboundPlayerInfoUpdatePacket.Entry buildEntry(UUID id, GameProfile profile, String name) {
        // The profile's own UUID is reused, which is the same id the remove packet later targets.
        return new ClientboundPlayerInfoUpdatePacket.Entry(
                id,
                profile,
                /*listed*/ true,
                /*latency*/ 0,
                GameType.SURVIVAL,
                Component.literal(name),
                /*showHat*/ false,
                /*listOrder*/ 0,
                /*chatSession*/ null
        );
    }
}
