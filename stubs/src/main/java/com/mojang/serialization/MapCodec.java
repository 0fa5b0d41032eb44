// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec (plain stand-in, written from the mod's calls).
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
