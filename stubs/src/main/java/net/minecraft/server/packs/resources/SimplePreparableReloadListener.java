// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimplePreparableReloadListener.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final void reload(ResourceManager resourceManager) {
        ProfilerFiller profiler = new ProfilerFiller() {};
        // Prepare and apply run back to back on this thread; the game prepares off-thread.
        apply(prepare(resourceManager, profiler), resourceManager, profiler);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T object, ResourceManager resourceManager, ProfilerFiller profiler);
}
