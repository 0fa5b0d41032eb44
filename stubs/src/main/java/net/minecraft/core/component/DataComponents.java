// Stand-in for Minecraft's net.minecraft.core.component.DataComponents: the component keys the mod sets on stacks.
package net.minecraft.core.component;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME =
            new DataComponentType<>("custom_name", ComponentSerialization.CODEC);
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT =
            new DataComponentType<>("written_book_content", WrittenBookContent.CODEC);

    private DataComponents() {
    }

    /** The component key saved under this id, or null. */
    public static DataComponentType<?> byId(String id) {
        for (DataComponentType<?> type : List.of(CUSTOM_NAME, WRITTEN_BOOK_CONTENT)) {
            if (type.toString().equals(id)) return type;
        }
        return null;
    }
}
