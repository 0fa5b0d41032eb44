package dev.teldenex.memoryleak.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.meta.HauntsTest;
import dev.teldenex.memoryleak.registry.ModNetworking;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class MemoryLeakClientTest {
    private MinecraftServer server;
    private Minecraft mc;

    private void start(String world) throws Exception {
        server = TestGame.start(world);
        mc = TestGame.client(server);
        // Run with no ticks, before any other /ml command these tests send.
        run("ml code 1931", 0);
    }

    /** Runs a command and n ticks; the sounds heard meanwhile. */
    private List<String> run(String command, int ticks) {
        // Drains the sounds recorded so far, so the list returned below holds only what this
        // command and these ticks played.
        mc.soundsPlayed();
        TestGame.command(server, command);
        TestGame.tick(mc, ticks);
        return mc.soundsPlayed();
    }

    private String models() {
        return mc.gameRenderer.lastSubmits().renderTypeCounts().toString();
    }

    private void stop() {
        TestGame.command(server, "ml off");
        server.stopServer();
    }

    /** A payload round trip from /ml to a client effect; mob renderers, rot spores, rot surfaces. */
    @Test
    void clientStartJoinsPayloadsRenderersAndParticles() throws Exception {
        start("client-start");
        run("ml client 14 3", 2);
        assertTrue(mc.lastFrameText().contains("DO NOT LOOK BACK."), mc.lastFrameText().toString());
        for (String mob : new String[] {"memoryleak:ghost 12", "memoryleak:null 5", "memoryleak:daemon 7", "zombie 3"}) {
            run("summon " + mob + " 65 3", 0);
        }
        // Sent straight over the network with variant 2. It is checked below as rot_surface_2.png
        // drawn with 4 vertices, one quad.
        ModNetworking.sendRotSurface(TestGame.player(server), TestGame.player(server).blockPosition().below().asLong(), 2);
        run("ml mobrot", 2);
        // Matched by prefix, so "ghost_" and "null_" match any texture whose name starts that way.
        for (String mob : new String[] {"ghost_", "null_", "daemon"}) assertTrue(models().contains("entity/" + mob), models());
        assertTrue(mc.gameRenderer.lastParticles().getOrDefault("TRANSLUCENT", 0) > 0, "rot spores");
        assertTrue(mc.gameRenderer.lastVertexCounts().toString().contains("rot_surface_2.png]=4"));
        stop();
    }

    /** Integrity tints the sky, feeds MLData, rots mobs; forced heads; a burst shakes the camera. */
    @Test
    void integrityDrivesSkyPostChainAndMobGlitches() throws Exception {
        start("visuals");
        run("time set 6000", 0);
        run("summon minecraft:zombie 3 65 6", 0);
        // 150 ticks let the sky settle at full integrity before the baseline disc colour is read.
        run("ml integrity 100", 150);
        int sky = mc.gameRenderer.getSkyRenderer().lastDiscColor();
        assertTrue(decay() < 0.1f);
        // m01 is 0 for a pose with no rotation in the x-y plane, so a nonzero value means a tilted
        // head.
        assertEquals(0f, roll());
        assertFalse(models().contains("entity_translucent"), models());
        run("ml client 27", 0);
        run("ml client 4", 1);
        assertTrue(models().contains("translucent[minecraft:textures/entity/zombie.png]=3"), models());
        assertNotEquals(0f, roll());
        run("ml integrity 5", 120);
        assertNotEquals(sky, mc.gameRenderer.getSkyRenderer().lastDiscColor());
        assertTrue(decay() > 0.5f, "decay " + decay());
        assertTrue(models().contains("rot_overlay"), models());
        stop();
    }

    /**
     * Reads the first float of the MLData block in the chain's first pass. The tests expect it
     * below 0.1 at integrity 100 and above 0.5 at 5.
     */
    private float decay() {
        return mc.getShaderManager().getPostChain(Identifier.parse("memoryleak:memory_leak"), Set.of(Identifier.parse(
                "minecraft:main"))).passes().get(0).uniformBlock("MLData").data().getFloat(0);
    }

    private float roll() {
        // Absolute value, since the tilt may go either way.
        return Math.abs(mc.gameRenderer.lastSubmits().models().get(0).pose().m01());
    }

    /** /sounds, illusions (mod and vanilla ids), audio cut, music lock, recovery heartbeat. */
    @Test
    void soundTestIllusionsCutsAndHeartbeat() throws Exception {
        start("sounds");
        // Mod sounds resolve to this file. Vanilla ids print no file part.
        String file = " -> assets/memoryleak/sounds/placeholder.ogg";
        assertEquals(List.of("memoryleak:ambient.phantom_rain 1.00 1.00" + file), run("sounds play 3", 1));
        // The offset 2, 0, -3 from the player's block centre 0.5, 65, 0.5 gives 2.5, 65.0, -2.5.
        assertEquals(List.of("memoryleak:ghost.step 1.00 1.00 @2.5,65.0,-2.5" + file), run("ml illusion ghost.step 2 0 -3", 1));
        assertEquals(List.of("minecraft:block.glass.break 1.00 1.00 @0.5,65.0,0.5"),
                run("ml illusion \"minecraft:block.glass.break\"", 1));
        run("ml client 9", 1);
        assertTrue(run("ml illusion ghost.step", 1).get(0).contains(" muted "));
        OptionInstance<Double> music = mc.options.getSoundSourceOptionInstance(SoundSource.MUSIC);
        music.set(1.0);
        // 21 ticks, as after each integrity change in these tests, before client-side effects are
        // checked.
        run("ml integrity 20", 21);
        // At integrity 20 the music option reads 0.2, even though it was set to 1.0.
        assertEquals(0.2, music.get(), 1e-9);
        List<String> heard = run("ml integrity 60", 21);
        assertTrue(heard.contains("memoryleak:ritual.heartbeat 1.00 0.70" + file), heard.toString());
        stop();
    }

    /** Below 90 the game music, then on the title the menu song, is replaced again and again by a detuned copy. */
    @Test
    void detunedMusicCopiesReplaceOneAnother() throws Exception {
        start("detuned-music");
        mc.options.getSoundSourceOptionInstance(SoundSource.MUSIC).set(0.1);   // within the music lock's range
        oneDetunedCopyAtATime(HauntsTest.printed(() -> run("ml integrity 70", 4000)));   // outlasts any silence
        mc.openPauseScreen();
        assertTrue(mc.pressButton("Save and Quit to Title"));
        // Only the client ticks here, because after Save and Quit to Title there is no world
        // server to tick.
        oneDetunedCopyAtATime(HauntsTest.printed(() -> { for (int i = 0; i < 1000; i++) mc.tick(); }));
    }

    /** Detuned music copies (pitch below 1) printed: some, at most one left unstopped, none above the music slider. */
    private void oneDetunedCopyAtATime(String out) {
        // Matches a music id, a volume, and then a pitch printed as 0.dd, which is below 1.
        String copy = "minecraft:music\\.\\w+ \\S+ 0\\.\\d\\d";
        List<String> played = out.lines().filter(l -> l.matches("\\[client-sound] " + copy)).toList();
        long stopped = out.lines().filter(l -> l.matches("\\[client-sound] stopped " + copy)).count();
        // At least two copies played, and at most one more played than stopped, so no more than
        // one copy is left unstopped.
        assertTrue(played.size() >= 2 && played.size() - stopped <= 1, out);
        double slider = mc.options.getSoundSourceOptionInstance(SoundSource.MUSIC).get();
        // Field 2 of "[client-sound] id volume pitch" is the volume.
        for (String line : played) assertTrue(Double.parseDouble(line.split(" ")[2]) <= slider, line);
    }
}
