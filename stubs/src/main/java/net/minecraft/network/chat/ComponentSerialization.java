// Stand-in for Minecraft's net.minecraft.network.chat.ComponentSerialization: a component saved as its plain text (a
// translation is saved resolved, and formatting is not kept).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.StringTag;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC =
            Codec.of(c -> new StringTag(c.getString()), t -> Component.literal(Codec.STRING.decode(t)));

    private ComponentSerialization() {
    }
}
