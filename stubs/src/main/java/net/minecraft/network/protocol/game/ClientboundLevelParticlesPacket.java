// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket: particles the server shows
// a player (count particles spread by xDist/yDist/zDist around x,y,z; count 0: one particle moving by the dists * speed).
package net.minecraft.network.protocol.game;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;

public record ClientboundLevelParticlesPacket(ParticleOptions particle, double x, double y, double z, float xDist,
                                              float yDist, float zDist, float maxSpeed, int count) implements Packet<Object> {
}
