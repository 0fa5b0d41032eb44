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

    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
