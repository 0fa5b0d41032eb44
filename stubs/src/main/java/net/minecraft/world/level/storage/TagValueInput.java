// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput: ValueInput reading a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagValueInput implements ValueInput {
    private static final Logger LOGGER = LoggerFactory.getLogger("TagValueInput");
    private final CompoundTag tag;

    public TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    /**
     * Takes only the tag here; Minecraft's create also takes a problem reporter and a registry
     * lookup.
     */
    public static ValueInput create(CompoundTag tag) {
        return new TagValueInput(tag);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag t = tag.get(key);
        if (t == null) return Optional.empty();
        try {
            return Optional.of(codec.decode(t));
        } catch (RuntimeException e) {
            LOGGER.warn("Could not read \"{}\": {}", key, e.getMessage());
            return Optional.empty();
        }
    }

    @Override
    public int getIntOr(String key, int def) {
        return tag.getIntOr(key, def);
    }
}
