// Stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers: the serializers the mod's entities use.
package net.minecraft.network.syncher;

import net.minecraft.network.codec.ByteBufCodecs;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = EntityDataSerializer.forValueType(ByteBufCodecs.VAR_INT);

    private EntityDataSerializers() {}
}
