// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes: the attributes in use, as holders.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0, 0.0, 1.0);

    private Attributes() {
    }

    /**
     * The attribute is not registered here, while Minecraft puts each attribute in its registry
     * and hands out that registry's holder.
     */
    private static Holder<Attribute> register(String name, double def, double min, double max) {
        return Holder.direct(new Attribute("attribute.name." + name, def, min, max));
    }
}
