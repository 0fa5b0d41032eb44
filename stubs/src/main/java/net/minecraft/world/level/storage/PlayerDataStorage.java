// Stand-in for Minecraft's net.minecraft.world.level.storage.PlayerDataStorage: each player in
// <world>/playerdata/<uuid>.dat (gzip NBT): Pos, Rotation, Dimension, Inventory (Slot as this stand-in numbers the
// inventory: 0-35 main, 36-39 armour, 40 offhand) and SelectedItemSlot.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NumericTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("PlayerDataStorage");
    private final MinecraftServer server;

    public PlayerDataStorage(MinecraftServer server) {
        this.server = server;
    }

    private Path file(ServerPlayer player) {
        return server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(player.getUUID() + ".dat");
    }

    /**
     * Stores only these fields, while the game saves the player's full entity data, such as
     * health, effects and experience.
     */
    public void save(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        ListTag pos = new ListTag();
        for (double v : new double[] {player.getX(), player.getY(), player.getZ()}) pos.add(new DoubleTag(v));
        tag.put("Pos", pos);
        ListTag rotation = new ListTag();
        rotation.add(new FloatTag(player.getYRot()));
        rotation.add(new FloatTag(player.getXRot()));
        tag.put("Rotation", rotation);
        tag.putString("Dimension", player.level().dimension().identifier().toString());
        tag.put("Inventory", ContainerHelper.saveAllItems(player.getInventory()));
        tag.putInt("SelectedItemSlot", player.getInventory().selected);
        Path file = file(player);
        try {
            // Writes the file straight over the old one, while the game writes a temp file first
            // and keeps the previous file as <uuid>.dat_old, which it falls back to when the main
            // one cannot be read.
            Files.createDirectories(file.getParent());
            NbtIo.writeCompressed(tag, file);
        } catch (IOException e) {
            LOGGER.error("Could not save player data {}", file, e);
        }
    }

    /** Puts a player back as saved, in their dimension; nothing happens for a player new to this world. */
    public void load(ServerPlayer player) {
        Path file = file(player);
        if (!Files.isRegularFile(file)) return;
        try {
            CompoundTag tag = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            String dimension = tag.getStringOr("Dimension", "");
            for (ServerLevel level : server.getAllLevels()) {
                if (level.dimension().identifier().toString().equals(dimension)) player.setLevel(level);
            }
            if (tag.get("Pos") instanceof ListTag pos && pos.size() == 3) {
                player.setPos(number(pos, 0), number(pos, 1), number(pos, 2));
            }
            if (tag.get("Rotation") instanceof ListTag rotation && rotation.size() == 2) {
                player.setYRot((float) number(rotation, 0));
                player.setXRot((float) number(rotation, 1));
            }
            Inventory inventory = player.getInventory();
            ContainerHelper.loadAllItems(tag.get("Inventory"), inventory);
            inventory.selected = tag.getIntOr("SelectedItemSlot", 0);
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load player data {}", file, e);
        }
    }

    private static double number(ListTag list, int i) {
        return ((NumericTag) list.get(i)).box().doubleValue();
    }
}
