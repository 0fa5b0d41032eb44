// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the effects the mod applies, as holders.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> NAUSEA = Holder.direct(new MobEffect("effect.minecraft.nausea", 0x551D4A));
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect("effect.minecraft.darkness", 0x292721));

    private MobEffects() {
    }
}
