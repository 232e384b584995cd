// Stand-in for Minecraft's net.minecraft.client.OptionInstance.
package net.minecraft.client;

/**
 * Fixed value: unlike the game's class, there is no set.
 */
public final class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
