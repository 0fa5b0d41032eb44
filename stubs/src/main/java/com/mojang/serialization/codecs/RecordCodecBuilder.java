// Stand-in for DataFixerUpper's com.mojang.serialization.codecs.RecordCodecBuilder (plain stand-in, written from the mod's calls).
package com.mojang.serialization.codecs;

public final class RecordCodecBuilder<O, F> {
}
