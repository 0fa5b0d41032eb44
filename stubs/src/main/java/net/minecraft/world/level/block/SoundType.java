// Stand-in for Minecraft's net.minecraft.world.level.block.SoundType: the sounds a block makes (block.<name>.break/step/...),
// each in the sound registry.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType SAND = of("sand");
    public static final SoundType SNOW = of("snow");
    public static final SoundType WOOL = of("wool");
    public static final SoundType GLASS = of("glass");
    public static final SoundType METAL = of("metal");
    public static final SoundType COPPER = of("copper");
    public static final SoundType NETHERITE_BLOCK = of("netherite_block");
    public static final SoundType ANVIL = of("anvil");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType CANDLE = of("candle");
    public static final SoundType COBWEB = of("cobweb");
    public static final SoundType MOSS = of("moss");
    public static final SoundType AMETHYST = of("amethyst_block");
    public static final SoundType BONE_BLOCK = of("bone_block");
    public static final SoundType BASALT = of("basalt");
    public static final SoundType NETHERRACK = of("netherrack");
    public static final SoundType NETHER_BRICKS = of("nether_bricks");
    public static final SoundType SOUL_SAND = of("soul_sand");
    public static final SoundType DEEPSLATE_BRICKS = of("deepslate_bricks");
    public static final SoundType DEEPSLATE_TILES = of("deepslate_tiles");
    public static final SoundType POLISHED_DEEPSLATE = of("polished_deepslate");
    public static final SoundType SCULK = of("sculk");
    public static final SoundType SCULK_CATALYST = of("sculk_catalyst");
    public static final SoundType SCULK_SHRIEKER = of("sculk_shrieker");
    public static final SoundType CHISELED_BOOKSHELF = of("chiseled_bookshelf");
    public static final SoundType DECORATED_POT = of("decorated_pot");
    public static final SoundType LODESTONE = of("lodestone");

    private final SoundEvent breakSound, stepSound, hitSound, fallSound;

    /**
     * Minecraft's constructor also takes a volume, a pitch and a place sound; this stub keeps only
     * break, step, hit and fall, so it has no getPlaceSound, getVolume or getPitch.
     */
    public SoundType(SoundEvent breakSound, SoundEvent stepSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(String name) {
        return new SoundType(ev(name, "break"), ev(name, "step"), ev(name, "hit"), ev(name, "fall"));
    }

    /** The event in the sound registry (SoundEvents may have it already), registered if it is not there yet. */
    private static SoundEvent ev(String name, String what) {
        Identifier id = Identifier.withDefaultNamespace("block." + name + "." + what);
        SoundEvent known = BuiltInRegistries.SOUND_EVENT.getValue(id);
        // Minecraft's SoundType uses SoundEvents constants; here a missing event is registered
        // instead, so loading this class can add entries to the sound registry.
        return known != null ? known : Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
