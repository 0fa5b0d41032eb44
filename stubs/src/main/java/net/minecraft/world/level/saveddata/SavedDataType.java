// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedDataType: id, fresh-value constructor and codec of one SavedData.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
                                                 DataFixTypes dataFixType) {
}
