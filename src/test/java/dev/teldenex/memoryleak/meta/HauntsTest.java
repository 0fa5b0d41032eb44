/*
 * Drives the mod's "ml" force commands in running test games and checks what each force changes,
 * then what stopping the server puts back. Each test starts its own named game and stores the
 * server in a shared static field that the ml helper reads. The tests compare world blocks,
 * entities, inventory, packets or printed output before and after a force. printed captures
 * System.out so sounds and system messages can be matched as text, and around snapshots a block
 * box so a whole-area restore can be checked with one map equality. In three of the four tests,
 * assertions follow stopServer and check what it restored.
 */
package dev.teldenex.memoryleak.meta;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
public class HauntsTest {

    /** What the game printed (system messages, sounds) while {@code action} ran. */
    public static String printed(Runnable action) {
        // Keep the real stream so the finally block can put it back even when the action throws;
        // otherwise later output would go on into a buffer that nobody reads.
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make every println reach the buffer before toString decodes it with
        // the same charset.
        System.setOut(new PrintStream(out, true, UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        return out.toString(UTF_8);
    }

    /**
     * Static because ml is static; each test assigns its own server here before its first ml call,
     * so calling ml before TestGame.start would reach the previous test's server or null.
     */
    private static MinecraftServer server;

    private static int ml(String force) {
        // Returns the count TestGame reports for the command; the assertions read 0 as nothing to
        // act on, as in "no mob near", and 1 as the force having acted.
        return TestGame.command(server, "ml " + force);
    }

    private static Entity find(ServerLevel level, EntityType<?> type) {
        // The first match in the level's iteration order, or null; the tests summon only one
        // entity of each type they look up.
        for (Entity e : level.getAllEntities()) if (e.getType() == type) return e;
        return null;
    }

    private static Map<BlockPos, BlockState> around(ServerLevel level, BlockPos feet) {
        Map<BlockPos, BlockState> blocks = new HashMap<>();
        // The box spans x and z from -7 to 7 and y from -4 to 5, so 15 * 10 * 15 = 2250 positions;
        // the offset is computed the same way twice, so each key and its lookup agree.
        for (int x = -7; x <= 7; x++) for (int y = -4; y <= 5; y++) for (int z = -7; z <= 7; z++)
            blocks.put(feet.offset(x, y, z), level.getBlockState(feet.offset(x, y, z)));
        return blocks;
    }

    @Test
    void mobForcesActOnNearbyMobsAndStopRestoresThem() throws Exception {
        server = TestGame.start("mob-haunts");
        ServerLevel level = server.overworld();
        ml("code 1931");
        assertEquals(0, ml("mob_sink"), "no mob near");
        // The zombie is 4 blocks toward +z and the cow 4 toward -z, so a force that chooses a mob
        // by the player's gaze should pick the zombie.
        TestGame.command(server, "summon minecraft:zombie ~ ~ ~4");     // in the player's gaze
        TestGame.command(server, "summon minecraft:cow ~ ~ ~-4");
        Mob zombie = (Mob) find(level, EntityType.ZOMBIE), cow = (Mob) find(level, EntityType.COW);
        // Height before sinking, used later to check that stop brings the zombie back to this
        // exact y.
        double y = zombie.getY();
        long particles = level.getParticlesSent();
        // A sum of 2 means each of the two forces acted; the particle counter rising shows that
        // particles were sent.
        assertEquals(2, ml("illusions") + ml("mobrot"));
        assertTrue(level.getParticlesSent() > particles);
        assertEquals(1, ml("aggression"));
        assertSame(TestGame.player(server), zombie.getTarget());
        assertEquals(0, ml("mobevent 0"), "a herd needs two sheep");
        // Each of the three forces must return 1; afterwards both mobs have no AI, and the zombie
        // is lower and named.
        assertEquals(3, ml("mobevent 1") + ml("mob_sink") + ml("nametag"));
        assertTrue(cow.isNoAi() && zombie.isNoAi() && zombie.getY() < y && zombie.getCustomName() != null);

        // Stopping must undo the mob forces: AI back on for both mobs, the zombie's y equal within
        // 1e-9, and its name cleared.
        server.stopServer();
        assertFalse(zombie.isNoAi() || cow.isNoAi());
        assertEquals(y, zombie.getY(), 1e-9);
        assertNull(zombie.getCustomName());
    }

    @Test
    void lightInvasionArchersCarryTheirBows() throws Exception {
        server = TestGame.start("light-invasion");
        ServerLevel level = server.overworld();
        ml("code 1931");
        Mob archer = null;
        // At most 100 rounds, and each light call must act. Other mobs are discarded, and the loop
        // ends at the first skeleton or stray. If no archer appears, archer stays null and the bow
        // check throws.
        for (int i = 0; i < 100 && archer == null; i++) {
            assertEquals(1, ml("light"));
            for (Entity e : level.getAllEntities()) {
                if (e.getType() == EntityType.SKELETON || e.getType() == EntityType.STRAY) archer = (Mob) e;
                else if (e instanceof Mob) e.discard();
            }
        }
        assertTrue(archer.getMainHandItem().is(Items.BOW));
        server.stopServer();
    }

    @Test
    void blockForcesChangeTheWorldAndStopPutsBackTheTemporaryOnes() throws Exception {
        server = TestGame.start("block-haunts");
        ServerLevel level = server.overworld();
        BlockPos feet = TestGame.player(server).blockPosition();
        ml("code 1931");
        // With no doors or bed placed yet, both forces find nothing.
        assertEquals(0, ml("doors") + ml("sleepbreak"));
        // x from -6 to 6 and z from -6 to 0 give 13 * 7 = 91 doors at foot level, each with glass
        // above.
        for (int x = -6; x <= 6; x++) for (int z = -6; z <= 0; z++) {   // doors and windows behind the player
            level.setBlock(feet.offset(x, 0, z), Blocks.OAK_DOOR.defaultBlockState(), 3);
            level.setBlock(feet.offset(x, 1, z), Blocks.GLASS.defaultBlockState(), 3);
        }
        // The bed stands at (2, 0, 2); after sanctuary that spot must be air, and chiseled stone
        // bricks must appear 14 blocks toward +z, one below the feet.
        level.setBlock(feet.offset(2, 0, 2), Blocks.RED_BED.defaultBlockState(), 3);
        assertEquals(3, ml("doors") + ml("sleepbreak") + ml("sanctuary"));
        assertTrue(level.getBlockState(feet.offset(2, 0, 2)).isAir());
        assertTrue(level.getBlockState(feet.offset(0, -1, 14)).is(Blocks.CHISELED_STONE_BRICKS));

        // Taken after the doors, bed and bricks changes, so the final equality covers only the
        // forces in the loop below.
        Map<BlockPos, BlockState> before = around(level, feet);
        for (String force : new String[] {"breach", "phantomblock", "poltergeist 0", "poltergeist 2",
                "poltergeist 5", "poltergeist 1"}) {
            // The force name doubles as the failure message, so a failing force names itself.
            assertEquals(1, ml(force), force);
        }
        assertNotEquals(before, around(level, feet));
        // 40 ticks are 2 seconds at 20 ticks per second; a nether portal block must still be in
        // the box by then.
        server.runTicks(40);
        assertTrue(around(level, feet).values().stream().anyMatch(s -> s.is(Blocks.NETHER_PORTAL)), "the portal stands for seconds");
        // Found before stopping so its removal can be checked afterwards; if no force left a
        // minecart this is null and the final check throws.
        Entity cart = find(level, EntityType.MINECART);
        server.stopServer();
        assertTrue(before.equals(around(level, feet)) && cart.isRemoved(), "restored on stop");
    }

    @Test
    void metaHorrorSpeaksPhantomsWalkSleepIsHauntedAndTricksEndOnStop() throws Exception {
        server = TestGame.start("player-haunts");
        ml("code 1931");
        // Per the message: no item to swap and no death recorded yet, so both return 0.
        assertEquals(0, ml("nullitem") + ml("space"), "nothing to swap, no first death");
        assertTrue(ml("silence 100") == 1 && Silence.muted());
        // The seven forces and 120 ticks (6 seconds) run inside one capture, so delayed sounds and
        // messages still land in out; a failed assertion inside propagates only after System.out
        // is restored.
        String out = printed(() -> {
            for (String force : new String[] {"whisper", "selfchat", "fakedeath", "steps", "echo", "creak", "integrity 65"})
                assertEquals(1, ml(force), force);
            server.runTicks(120);
        });
        assertTrue(out.contains("[system] <Player> "), "self chat");
        // (?s) lets .* cross line breaks, because out holds many lines; any of the three death
        // phrasings passes.
        assertTrue(out.matches("(?s).*\\[system] Player (was erased|was lost|stopped existing).*"), "fake death");
        assertTrue(out.contains("memoryleak:ghost.step") && out.contains("memoryleak:distorted.breath"), "steps");
        assertTrue(out.contains("minecraft:block.wood.break"), "creak");

        // The death spot is recorded before the kill, and the bed is 2 blocks toward +x from it.
        BlockPos death = TestGame.player(server).blockPosition(), bed = death.offset(2, 0, 0);
        TestGame.command(server, "kill");
        // One tick lets the kill take effect before the player is fetched again.
        server.runTicks(1);
        ServerPlayer player = TestGame.player(server);
        server.overworld().setBlock(bed, Blocks.RED_BED.defaultBlockState(), 3);
        TestGame.command(server, "time set night");
        // Using the bed at night starts sleep; 400 ticks (20 seconds) are captured for either
        // sound.
        server.useItemOn(player, bed);
        String night = printed(() -> server.runTicks(400));
        assertTrue(night.contains("memoryleak:ghost.sigh") || night.contains("memoryleak:glitch.static"), "sleep");
        // Moving 20 blocks away on x and z makes the jump back to the recorded death spot
        // observable.
        TestGame.command(server, "tp ~20 ~ ~20");
        assertEquals(1, ml("space"));
        assertEquals(death, player.blockPosition());
        TestGame.command(server, "tp ~20 ~ ~20");
        assertEquals(1, ml("portal"));
        assertEquals(bed, player.blockPosition(), "misrouted to the last bed");
        // Placed in the nether at (0.5, 70, 0.5), so portal has to carry the player across
        // dimensions to the bed.
        player.teleportTo(server.getLevel(Level.NETHER), 0.5, 70, 0.5, Set.of(), 0, 0, true);
        assertEquals(1, ml("portal"));
        assertTrue(player.level() == server.overworld() && bed.equals(player.blockPosition()), "from the nether to the bed");

        // Slot 0 holds a diamond that nullitem turns into glass; after stop the diamond must be
        // back.
        player.getInventory().setItem(0, new ItemStack(Items.DIAMOND));
        assertEquals(1, ml("nullitem"));
        assertTrue(player.getInventory().getItem(0).is(Blocks.GLASS.asItem()));
        assertTrue(printed(() -> ml("phantomtab Herobrine")).contains("Herobrine joined the game"));
        // The live list is kept, so reading its last element later shows the latest packet, first
        // the tab entry named Herobrine and after stop a removal packet.
        List<Packet<?>> sent = player.connection.sentPackets;
        assertEquals("Herobrine", assertInstanceOf(ClientboundPlayerInfoUpdatePacket.class, sent.get(sent.size() - 1))
                .entries().get(0).profile().name());
        server.stopServer();
        assertTrue(player.getInventory().getItem(0).is(Items.DIAMOND));
        assertInstanceOf(ClientboundPlayerInfoRemovePacket.class, sent.get(sent.size() - 1));
    }
}
