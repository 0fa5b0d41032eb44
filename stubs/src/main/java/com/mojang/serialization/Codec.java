// Stand-in for DataFixerUpper's com.mojang.serialization.Codec (plain stand-in, written from the mod's calls).
package com.mojang.serialization;

public interface Codec<A> {
}
