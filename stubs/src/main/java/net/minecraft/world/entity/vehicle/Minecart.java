// Stand-in for Minecraft's net.minecraft.world.entity.vehicle.Minecart: an empty cart that sits where it is put (no rail physics).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Minecart extends Entity {
    public Minecart(EntityType<? extends Minecart> type, Level level) {
        super(type, level);
    }
}
