// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, with its connection, game mode and
// client settings; system messages are printed as `[system] text` / `[actionbar] text`.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private ClientInformation clientInformation = ClientInformation.createDefault();
    private GameType gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
        setGameMode(GameType.SURVIVAL);
    }

    public MinecraftServer getServer() {
        return server;
    }

    // ---- game mode ----

    public GameType gameMode() {
        return gameMode;
    }

    /** Sets the mode and the abilities it grants; false when it was already that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        Abilities a = getAbilities();
        a.instabuild = mode == GameType.CREATIVE;
        a.invulnerable = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        a.mayfly = a.invulnerable;
        a.flying = mode == GameType.SPECTATOR || a.flying && mode == GameType.CREATIVE;
        a.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    // ---- client settings and messages ----

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        this.clientInformation = information;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // Printed to standard output; Minecraft sends a system chat packet to the client instead.
        System.out.println((overlay ? "[actionbar] " : "[system] ") + message.getString());
    }

    // ---- movement and life ----

    @Override
    public void teleportTo(double x, double y, double z) {
        if (isSleeping()) stopSleeping();
        super.teleportTo(x, y, z);
    }

    /** Moves the player there; into another level's player list when that level is another one. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
                              boolean resetCamera) {
        if (level != level()) {
            this.<ServerLevel>level().removePlayer(this);
            setLevel(level);
            level.addNewPlayer(this);
        }
        teleportTo(relatives.contains(Relative.X) ? getX() + x : x, relatives.contains(Relative.Y) ? getY() + y : y,
                relatives.contains(Relative.Z) ? getZ() + z : z);
        setYRot(relatives.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot);
        setXRot(relatives.contains(Relative.X_ROT) ? getXRot() + xRot : xRot);
        return true;
    }

    /** Dies (AFTER_DEATH fires in LivingEntity.die) and shows the death message; PlayerList respawns it later. */
    @Override
    public void die(DamageSource source) {
        boolean wasAlive = !dead && !isRemoved();
        super.die(source);
        if (wasAlive) sendSystemMessage(source.getLocalizedDeathMessage(this));
    }

    /** Takes over what a respawned player keeps from the old one: game mode always, the inventory when alive. */
    public void restoreFrom(ServerPlayer oldPlayer, boolean alive) {
        setGameMode(oldPlayer.gameMode());
        clientInformation = oldPlayer.clientInformation();
        // Minecraft also copies the inventory after death under keepInventory, plus experience and
        // more; here only a living old player passes inventory and health.
        if (alive) {
            getInventory().replaceWith(oldPlayer.getInventory());
            setHealth(oldPlayer.getHealth());
        }
    }
}
