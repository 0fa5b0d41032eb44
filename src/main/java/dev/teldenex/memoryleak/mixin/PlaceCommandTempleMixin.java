/*
 * Records chunks around a manual /place of the mod's server_temple structure into
 * ServerTemple.MANUAL_TEMPLES. The hook runs at the head of placeStructure without cancelling it,
 * so the area is recorded before the placement itself runs and whether or not it succeeds.
 */
package dev.teldenex.memoryleak.mixin;

import dev.teldenex.memoryleak.MemoryLeak;
import dev.teldenex.memoryleak.meta.ServerTemple;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Registers the server temple location whenever an operator places the
 * structure manually via {@code /place structure}.
 */
@Mixin(PlaceCommand.class)
public class PlaceCommandTempleMixin {

    @Inject(method = "placeStructure", at = @At("HEAD"))
    private static void memoryleak$tagServerTemple(
            CommandSourceStack source,
            Holder.Reference<Structure> structureHolder,
            BlockPos pos,
            CallbackInfoReturnable<Integer> cir) {
        // Any failure is swallowed so the vanilla command always goes on.
        try {
            // Placements of any other structure return before anything is recorded.
            if (!structureHolder.key().identifier().equals(
                    MemoryLeak.id("server_temple"))) return;

            // Register a 7×7 chunk area around the placement anchor.
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // Packs chunk X into the high 32 bits and chunk Z into the low 32; the mask
                    // stops a negative Z from sign-extending over the X half, e.g. block (40, -20)
                    // gives chunk (2, -2) and key 0x00000002FFFFFFFE.
                    long ck = ((long) ((pos.getX() >> 4) + dx) << 32)
                            ^ ((pos.getZ() >> 4) + dz) & 0xFFFFFFFFL;
                    ServerTemple.MANUAL_TEMPLES.add(ck);
                }
            }
        } catch (Throwable ignored) {}
    }
}
