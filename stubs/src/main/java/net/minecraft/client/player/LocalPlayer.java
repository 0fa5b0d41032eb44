// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player. It mirrors the integrated
// server's player (position, rotation, motion, health, life), copied by Minecraft at every client tick.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer source;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getGameProfile());
        this.source = source;
        syncFromServer();
    }

    /** The server player this one mirrors. */
    public ServerPlayer source() {
        return source;
    }

    public void syncFromServer() {
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        setYHeadRot(source.getYHeadRot());
        setDeltaMovement(source.getDeltaMovement());
        setHealth(source.getHealth());
    }

    @Override
    public boolean isAlive() {
        return source.isAlive();
    }

    @Override
    public boolean isCreative() {
        return source.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return source.isSpectator();
    }
}
