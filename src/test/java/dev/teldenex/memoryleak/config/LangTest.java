/*
 * Checks which language the mod's text comes out in. Ritual messages sent by the server follow the
 * config's language when it is set, and otherwise the language the player's client reports.
 * Client-side translations of the mod's item name and subtitle follow the selected game language,
 * unless the config names a language. Both tests set the config language back to "auto" in
 * finally.
 */
package dev.teldenex.memoryleak.config;

import static dev.teldenex.memoryleak.meta.HauntsTest.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.teldenex.memoryleak.InGame;
import dev.teldenex.memoryleak.TestGame;
import dev.teldenex.memoryleak.world.IntegrityManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(InGame.class)
class LangTest {

    @Test
    void ritualTextFollowsTheConfigElseThePlayersClientLanguage() throws Exception {
        MinecraftServer server = TestGame.start("lang");
        ServerLevel level = server.overworld();
        ServerPlayer player = TestGame.player(server);
        // Builds the altar: a 3 by 3 iron base centred on the heart, crying obsidian at the heart,
        // lodestone above it and a diamond block two above as the top the star is used on. A
        // redstone torch and a redstone wire stand on two opposite base corners.
        BlockPos heart = player.blockPosition().offset(-5, 0, -5), top = heart.above(2);
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++)
            level.setBlock(heart.offset(x, 0, z), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        level.setBlock(heart, Blocks.CRYING_OBSIDIAN.defaultBlockState(), 3);
        level.setBlock(heart.above(), Blocks.LODESTONE.defaultBlockState(), 3);
        level.setBlock(top, Blocks.DIAMOND_BLOCK.defaultBlockState(), 3);
        level.setBlock(heart.offset(1, 1, 1), Blocks.REDSTONE_TORCH.defaultBlockState(), 3);
        level.setBlock(heart.offset(-1, 1, -1), Blocks.REDSTONE_WIRE.defaultBlockState(), 3);
        // Only the action-bar refusal is produced, giving one short line whose language is
        // checked.
        IntegrityManager.state(level).setLastRitualGameTime(level.getGameTime());   // the altar is on cooldown
        // Puts a nether star in the selected hotbar slot, the item used on the top block.
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(Items.NETHER_STAR));
        try {
            // The client reports ru_ru while the config is on "auto", so the refusal comes out in
            // Russian.
            player.updateOptions(new ClientInformation("ru_ru"));
            assertTrue(printed(() -> server.useItemOn(player, top)).contains("[actionbar] Алтарь молчит."));
            // A config language of "en" overrides the player's ru_ru.
            MemoryLeakConfig.get().language = "en";
            assertTrue(printed(() -> server.useItemOn(player, top)).contains("[actionbar] The altar is silent."));
        } finally {
            MemoryLeakConfig.get().language = "auto";
            server.stopServer();
        }
    }

    @Test
    void clientTranslationLookupGivesTheModsNamesAndSubtitles() throws Exception {
        MinecraftServer server = TestGame.start("lang-client");
        Minecraft client = TestGame.client(server);
        Component core = Component.translatable("item.memoryleak.memory_core");
        Component sigh = Component.translatable("subtitles.memoryleak.ghost.sigh");
        try {
            assertEquals("Memory Core", core.getString());
            assertEquals("A long sigh", sigh.getString());
            // After one tick, the same Component objects give Russian text, so each `getString`
            // call resolves the key against the current language.
            client.getLanguageManager().setSelected("ru_ru");
            TestGame.tick(client, 1);
            assertEquals("Ядро памяти", core.getString());
            assertEquals("Долгий вздох", sigh.getString());
            MemoryLeakConfig.get().language = "en";
            // The config's "en" wins over the client's ru_ru selection, too.
            assertEquals("Memory Core", core.getString());
        } finally {
            MemoryLeakConfig.get().language = "auto";
            // Sets the client back to en_us and ticks once, so later tests see English.
            client.getLanguageManager().setSelected("en_us");
            TestGame.tick(client, 1);
            server.stopServer();
        }
    }
}
