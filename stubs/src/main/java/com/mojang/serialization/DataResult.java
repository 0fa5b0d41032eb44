// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (plain stand-in, written from the mod's calls).
package com.mojang.serialization;

public class DataResult<R> {
}
