// Stand-in for Minecraft's net.minecraft.client.OptionInstance: one option value (a slider or toggle) of the options screen.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    public T get() {
        return value;
    }

    /** Sets the value; a change is printed, as the player would see it on the options screen. */
    public void set(T value) {
        if (!java.util.Objects.equals(this.value, value)) System.out.println("[option] " + key + ": " + this.value + " -> " + value);
        // Any value is stored unchecked here, while Minecraft first validates it against the
        // option's range.
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
