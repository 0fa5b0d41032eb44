// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket: adds/updates
// tab-list entries. `entries` is public and mutable (the mod's access widener opens it; PhantomTab writes it).
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.RemoteChatSession;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class ClientboundPlayerInfoUpdatePacket implements Packet<Object> {
    private final EnumSet<Action> actions;
    public List<Entry> entries;

    public ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, Collection<ServerPlayer> players) {
        this.actions = actions;
        List<Entry> list = new ArrayList<>(players.size());
        for (ServerPlayer player : players) {
            list.add(Entry.of(player));
        }
        this.entries = list;
    }

    public EnumSet<Action> actions() {
        return actions;
    }

    public List<Entry> entries() {
        return entries;
    }

    @Override
    public String toString() {
        List<String> names = new ArrayList<>();
        for (Entry e : entries) names.add(e.profile() != null ? e.profile().name() : String.valueOf(e.profileId()));
        return "PlayerInfoUpdate " + actions + " " + names;
    }

    /**
     * Only two actions exist here; Minecraft's enum also covers chat, game mode, latency and
     * display name.
     */
    public enum Action {
        ADD_PLAYER,
        UPDATE_LISTED
    }

    public record Entry(UUID profileId, GameProfile profile, boolean listed, int latency, GameType gameMode,
                        Component displayName, boolean showHat, int listOrder, RemoteChatSession.Data chatSession) {
        static Entry of(ServerPlayer player) {
            GameProfile profile = player.getGameProfile();
            // Latency, list order, hat, display name and chat session are fixed values; Minecraft
            // reads each from the player.
            return new Entry(profile.id(), profile, true, 0, player.gameMode(), null, true, 0, null);
        }
    }
}
