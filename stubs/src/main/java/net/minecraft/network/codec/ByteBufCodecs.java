// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs: primitive codecs writing real bytes
// (over FriendlyByteBuf, which wraps the netty buffer).
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    int MAX_STRING_LENGTH = 32767;

    StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    StreamCodec<FriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<FriendlyByteBuf, Float> FLOAT = StreamCodec.of(FriendlyByteBuf::writeFloat, FriendlyByteBuf::readFloat);
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, s) -> buf.writeUtf(s, MAX_STRING_LENGTH), buf -> buf.readUtf(MAX_STRING_LENGTH));
}
