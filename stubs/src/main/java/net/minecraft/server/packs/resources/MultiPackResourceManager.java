// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public class MultiPackResourceManager implements ResourceManager {
    private final List<PackResources> packs;

    /** The packs lowest priority first. */
    public MultiPackResourceManager(List<PackResources> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> supplier = pack.getResource(location);
            if (supplier != null) {
                stack.add(new Resource(pack, supplier));
            }
        }
        return stack;
    }
}
