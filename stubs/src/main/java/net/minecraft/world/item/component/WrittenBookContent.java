// Stand-in for Minecraft's net.minecraft.world.item.component.WrittenBookContent: a signed book's title, author and pages.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.network.Filterable;

public record WrittenBookContent(Filterable<String> title, String author, int generation, List<Filterable<Component>> pages,
        boolean resolved) {
    /**
     * In this stub the title and author are optional, the title has no length check, and the
     * generation may be any int; in Minecraft, title and author are required, titles are capped at
     * 32 characters and the generation must be 0 to 3.
     */
    public static final Codec<WrittenBookContent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Filterable.codec(Codec.STRING).optionalFieldOf("title", Filterable.passThrough(""))
                    .forGetter(WrittenBookContent::title),
            Codec.STRING.optionalFieldOf("author", "").forGetter(WrittenBookContent::author),
            Codec.INT.optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
            Filterable.codec(ComponentSerialization.CODEC).listOf().optionalFieldOf("pages", List.of())
                    .forGetter(WrittenBookContent::pages),
            Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)
    ).apply(i, WrittenBookContent::new));
}
