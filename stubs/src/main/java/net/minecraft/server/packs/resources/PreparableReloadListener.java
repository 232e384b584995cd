// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** One resource load, run on the calling thread. */
    void reload(ResourceManager resourceManager);
}
