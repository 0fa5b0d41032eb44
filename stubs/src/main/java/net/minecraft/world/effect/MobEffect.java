// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a status effect kind (name and colour; effects have no behaviour here).
package net.minecraft.world.effect;

public class MobEffect {
    private final String descriptionId;
    private final int color;

    public MobEffect(String descriptionId, int color) {
        this.descriptionId = descriptionId;
        this.color = color;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
