package dev.teldenex.memoryleak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import dev.teldenex.memoryleak.config.MemoryLeakConfig;
import dev.teldenex.memoryleak.meta.Laboratory;
import dev.teldenex.memoryleak.meta.LoreRuin;
import dev.teldenex.memoryleak.meta.Sanctuary;
import dev.teldenex.memoryleak.meta.StructureRegistry;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** Switched-off effects stay off; frozen mobs thaw; built sites are not built again (config switches: MemoryLeakConfigTest). */
@ExtendWith(InGame.class)
class EffectSwitchesAndBuildMarkersTest {

    @Test
    void effectsSwitchedOffLeaveNoSkyTintAndNoCameraShake() throws Exception {
        MinecraftServer server = TestGame.start("effects-off");
        Minecraft mc = TestGame.client(server);
        TestGame.command(server, "ml code 1931");
        TestGame.command(server, "time set 18000");   // midnight: the host's sky is black
        TestGame.command(server, "ml client 21");
        TestGame.tick(mc, 40);
        assertNotEquals(0xFF000000, mc.gameRenderer.getSkyRenderer().lastDiscColor(), "sky glitch tints the sky");
        try {
            TestGame.command(server, "ml client 15 0");
            TestGame.command(server, "ml client 4");
            TestGame.tick(mc, 2);
            assertEquals(0xFF000000, mc.gameRenderer.getSkyRenderer().lastDiscColor(), "no tint left");
            TestGame.command(server, "summon minecraft:zombie 3 65 6");
            TestGame.tick(mc, 1);
            assertEquals(0f, Math.abs(mc.gameRenderer.lastSubmits().models().get(0).pose().m01()), "no shake from the burst");
        } finally {
            TestGame.command(server, "ml client 15 1");
            TestGame.tick(mc, 1);
            server.stopServer();
        }
    }

    @Test
    void aMobFrozenByAnOmenIsNotFrozenForGoodByAMobEvent() throws Exception {
        MinecraftServer server = TestGame.start("frozen-cow");
        TestGame.command(server, "ml code 1931");
        TestGame.command(server, "summon minecraft:cow ~ ~ ~4");
        Mob cow = null;
        for (Entity e : server.overworld().getAllEntities()) if (e.getType() == EntityType.COW) cow = (Mob) e;
        assertEquals(1, TestGame.command(server, "ml mob_sink"));
        TestGame.command(server, "ml mobevent 1");
        server.runTicks(300);
        assertFalse(cow.isNoAi(), "the cow walks again");
        server.stopServer();
    }

    /** A site the scan built is seen as built by a later session (its in-memory list of checked sites is empty). */
    @Test
    void sanctuaryLaboratoryAndRuinAreNotBuiltAgainAtTheirSite() throws Exception {
        MinecraftServer server = TestGame.start("built-sites");
        MemoryLeakConfig cfg = MemoryLeakConfig.get(), defaults = MemoryLeakConfig.class.getConstructor().newInstance();
        String[] kinds = {"sanctuary", "laboratory", "loreRuin"};
        Class<?>[] builders = {Sanctuary.class, Laboratory.class, LoreRuin.class};
        try {
            for (int i = 0; i < kinds.length; i++) {
                for (String kind : kinds) config(kind).setBoolean(cfg, kind.equals(kinds[i]));
                config(kinds[i] + "Spacing").setInt(cfg, 12);           // a site in every 12 chunks,
                config(kinds[i] + "RegionChance").setInt(cfg, 100);     // within 3 chunks of chunk 12r + 2
                int block = (12 * (1000 + 10 * i) + 2) * 16 + 8;
                int ground = server.overworld().getHeight(Heightmap.Types.WORLD_SURFACE, block, block);
                for (int dx = -48; dx <= 48; dx++) for (int dz = -48; dz <= 48; dz++)   // a forest canopy over the site
                    server.overworld().setBlock(new BlockPos(block + dx, 72, block + dz),
                            Blocks.OAK_LEAVES.defaultBlockState(), 3);
                TestGame.command(server, "tp " + block + " 70 " + block);
                int before = StructureRegistry.count();
                server.runTicks(50);
                assertEquals(before + 1, StructureRegistry.count(), kinds[i] + " built");
                BlockPos site = StructureRegistry.nearest(server.overworld(), new BlockPos(block, ground, block)).pos;
                assertEquals(ground, site.getY(), kinds[i] + " stands on the ground, not on the canopy");
                Field resolved = builders[i].getDeclaredField("RESOLVED");
                resolved.setAccessible(true);
                ((Set<?>) resolved.get(null)).clear();
                server.runTicks(50);
                assertEquals(before + 1, StructureRegistry.count(), kinds[i] + " built again");
            }
        } finally {
            for (String kind : kinds) for (String field : new String[] {kind, kind + "Spacing", kind + "RegionChance"})
                config(field).set(cfg, config(field).get(defaults));
            server.stopServer();
        }
    }

    private static Field config(String name) throws NoSuchFieldException {
        return MemoryLeakConfig.class.getField(name);
    }
}
