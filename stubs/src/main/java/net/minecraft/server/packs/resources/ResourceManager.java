// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager.
package net.minecraft.server.packs.resources;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    /** Lowest priority first. */
    List<Resource> getResourceStack(ResourceLocation location);
}
