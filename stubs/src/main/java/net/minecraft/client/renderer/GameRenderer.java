// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: its shader reload reads the core cloud shaders.
package net.minecraft.client.renderer;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.slf4j.Logger;

public class GameRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final List<ResourceLocation> CORE_SHADERS = List.of(
            ResourceLocation.withDefaultNamespace("shaders/core/rendertype_clouds.vsh"),
            ResourceLocation.withDefaultNamespace("shaders/core/rendertype_clouds.fsh"));

    /**
     * Only logs which pack supplies each cloud shader; the game compiles its shader programs here.
     */
    public void reloadShaders(ResourceProvider resourceProvider) {
        for (ResourceLocation location : CORE_SHADERS) {
            Optional<Resource> resource = resourceProvider.getResource(location);
            LOGGER.info("Shader reload: {} from pack '{}'", location, resource.map(Resource::sourcePackId).orElse("none"));
        }
    }

    public record ResourceCache(ResourceProvider original, Map<ResourceLocation, Resource> cache) implements ResourceProvider {
        @Override
        public Optional<Resource> getResource(ResourceLocation location) {
            Resource resource = cache.get(location);
            return resource != null ? Optional.of(resource) : original.getResource(location);
        }
    }
}
