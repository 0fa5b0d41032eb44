/*
 * Starts one game and checks that the mod's registrations are visible in the game's registries. An
 * item can be given by command, and the mod's creative tab shows 4 items. A summoned daemon has a
 * max health of 80. Exactly 53 sound events use the mod namespace, and they match the keys of the
 * bundled sounds.json. A particle, a structure type and a structure piece are registered. Five
 * network sends run without throwing. The server is stopped in finally, whether or not an
 * assertion fails.
 */
package dev.teldenex.memoryleak.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.entity.daemon.DaemonEntity;
import dev.teldenex.memoryleak.world.IntegrityMode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class ModRegistriesTest {

    @Test
    void theGameKnowsTheModsItemsMobsSoundsParticleTempleAndPayloads() throws Exception {
        MinecraftServer server = TestGame.start("registries");
        try {
            assertEquals(1, TestGame.command(server, "give @s memoryleak:plague_stone_light"));
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(MemoryLeak.id("memoryleak"));
            assertEquals(4, tab.getDisplayItems(new CreativeModeTab.ItemDisplayParameters(true)).size());

            assertEquals(1, TestGame.command(server, "summon memoryleak:daemon ~3 ~ ~"));
            // A box of 100 by 200 by 100 around the origin holds the daemon summoned 3 blocks
            // away; get(0) throws if none is there.
            DaemonEntity daemon = server.overworld().getEntitiesOfClass(DaemonEntity.class,
                    new AABB(-50, 0, -50, 50, 200, 50)).get(0);
            assertEquals(80.0f, daemon.getMaxHealth(), "the daemon's own attributes");

            // Only the path is kept, because the keys of sounds.json are compared without the
            // namespace.
            Set<String> sounds = BuiltInRegistries.SOUND_EVENT.keySet().stream()
                    .filter(id -> id.getNamespace().equals(MemoryLeak.MOD_ID))
                    .map(Identifier::getPath).collect(Collectors.toSet());
            assertEquals(53, sounds.size());
            try (InputStreamReader json = new InputStreamReader(MemoryLeak.class.getResourceAsStream(
                    "/assets/memoryleak/sounds.json"), StandardCharsets.UTF_8)) {
                // Set equality fails both on a registered sound missing from the file and on a
                // file entry with no registered sound.
                assertEquals(JsonParser.parseReader(json).getAsJsonObject().keySet(), sounds, "a file per sound");
            }
            assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(MemoryLeak.id("rot_spore")));
            assertTrue(BuiltInRegistries.STRUCTURE_TYPE.containsKey(MemoryLeak.id("ml_temple")));
            assertTrue(BuiltInRegistries.STRUCTURE_PIECE.containsKey(MemoryLeak.id("ml_temple")));

            // each send throws when its payload type was not registered
            ServerPlayer player = TestGame.player(server);
            ModNetworking.sendIntegrity(player, 50, IntegrityMode.NORMAL);
            ModNetworking.sendIllusion(player, MemoryLeak.id("ghost.step"), 1, 0, 1, 1, 1);
            ModNetworking.sendDebugTrigger(player, -1, 0);
            ModNetworking.sendPhantomTab(player, "Herobrine", false);
            ModNetworking.sendRotSurface(player, 0L, 0);
        } finally {
            server.stopServer();
        }
    }
}
