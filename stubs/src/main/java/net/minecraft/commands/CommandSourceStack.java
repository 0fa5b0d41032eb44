// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (server, level, player or console, op level) and where feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public ServerPlayer getPlayer() { return player; }
    /**
     * The entity is always the player here, or null for the console. Minecraft's source can carry
     * any entity, for example after execute as.
     */
    public Entity getEntity() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw ERROR_NOT_PLAYER.create();
        return player;
    }

    /** The player's position; the console stands at the level's spawn point. */
    public Vec3 getPosition() {
        if (player != null) return player.position();
        BlockPos spawn = level.getSharedSpawnPos();
        return new Vec3(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
    }

    public String getTextName() {
        return player != null ? player.getName().getString() : "Server";
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * broadcastToAdmins is ignored and every message goes to standard output. Minecraft sends
     * feedback to the source and, when the flag is set, also to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        print(message.get());
    }

    public void sendFailure(Component message) {
        print(message);
    }

    public void sendSystemMessage(Component message) {
        print(message);
    }

    private static void print(Component message) {
        System.out.println("[system] " + message.getString());
    }
}
