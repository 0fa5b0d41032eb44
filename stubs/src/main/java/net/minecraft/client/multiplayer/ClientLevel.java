// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: the client's view of the level its player is in.
// With the integrated server in the same process it reads the server level directly (blocks, entities, clocks); the
// client changes nothing in it.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final ServerLevel source;

    public ClientLevel(Minecraft minecraft, ServerLevel source) {
        super(source.dimension(), source.getLevelData(), true);
        this.minecraft = minecraft;
        this.source = source;
    }

    /** The server level this view reads. */
    public ServerLevel source() {
        return source;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    /** Blocks change on the server only. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return false;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        return source.getHeight(type, x, z);
    }

    @Override
    public List<? extends Player> players() {
        return source.players();
    }

    @Override
    public Iterable<Entity> getAllEntities() {
        return source.getAllEntities();
    }

    /** The entities the renderer draws this frame. */
    public Iterable<Entity> entitiesForRendering() {
        return source.getAllEntities();
    }

    /** Entities arrive from the server only. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    /** A sound the local player makes is heard at once; others come from the server. */
    @Override
    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource category,
                          float volume, float pitch) {
        if (player != null && player == minecraft.player) {
            minecraft.getSoundManager().play(new SimpleSoundInstance(sound, category, volume, pitch, random, x, y, z));
        }
    }
}
