// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of a use/interaction (did it act?).
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = new Result("SUCCESS", true);
    InteractionResult CONSUME = new Result("CONSUME", true);
    InteractionResult FAIL = new Result("FAIL", false);
    InteractionResult PASS = new Result("PASS", false);

    /** True when the interaction happened, so later handlers are skipped. */
    boolean consumesAction();

    record Result(String name, boolean consumesAction) implements InteractionResult {
        @Override
        public String toString() {
            return name;
        }
    }
}
