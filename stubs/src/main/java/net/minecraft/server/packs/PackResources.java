// Stand-in for Minecraft's net.minecraft.server.packs.PackResources.
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources {
    String packId();

    /** Null when the pack has no such asset. */
    IoSupplier<InputStream> getResource(ResourceLocation location);
}
