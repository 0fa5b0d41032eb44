// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo: one entry of the client's player list (tab list):
// the profile, game mode, and the skin (the default wide skin: the stand-in fetches no skins).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private static final PlayerSkin DEFAULT_SKIN = PlayerSkin.insecure(
            new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve")), null, null,
            PlayerModelType.WIDE);

    private final GameProfile profile;
    private GameType gameMode = GameType.SURVIVAL;
    private int latency;
    private boolean listed;

    /**
     * enforcesSecureChat is ignored here. Minecraft keeps it for validating this player's signed
     * chat.
     */
    public PlayerInfo(GameProfile profile, boolean enforcesSecureChat) {
        this.profile = profile;
    }

    public GameProfile getProfile() {
        return profile;
    }

    /**
     * This is one fixed skin for everyone. Minecraft falls back to a default skin picked from the
     * profile id.
     */
    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }

    public GameType getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameType gameMode) {
        this.gameMode = gameMode;
    }

    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }

    public boolean isListed() {
        return listed;
    }

    public void setListed(boolean listed) {
        this.listed = listed;
    }
}
