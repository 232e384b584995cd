package com.caldetec.fancycloudsbackport.client;

import com.caldetec.fancycloudsbackport.FancyCloudsBackport;

import java.util.Optional;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;

/**
 * Serves vanilla-style cloud shaders during
 * {@link net.minecraft.client.renderer.GameRenderer#reloadShaders shader reloads}, shielding the cloud shaders
 * from resource pack overrides.
 *
 * <p>Cloud shader lookups are answered through {@link CloudShaders#findVanillaStyle}; everything else, and
 * cloud shaders without a vanilla-style match, go to the wrapped provider.</p>
 */
public final class VanillaCloudShaderProvider implements ResourceProvider {
    private final ResourceProvider delegate;
    private final ResourceManager manager;

    private VanillaCloudShaderProvider(ResourceProvider delegate, ResourceManager manager) {
        this.delegate = delegate;
        this.manager = manager;
    }

    /**
     * Wraps the shader reload resource provider (see {@link net.minecraft.client.renderer.GameRenderer#reloadShaders}).
     */
    public static ResourceProvider wrap(ResourceProvider original) {
        // findVanillaStyle needs a ResourceManager. It can come from the provider itself or from
        // the original behind a GameRenderer.ResourceCache.
        ResourceManager manager = null;
        if (original instanceof ResourceManager direct) {
            manager = direct;
        } else if (original instanceof GameRenderer.ResourceCache cache && cache.original() instanceof ResourceManager underlying) {
            manager = underlying;
        }
        // With no manager, cloud shaders can't be looked up the vanilla way. The original provider
        // is returned, so pack overrides still apply to clouds.
        if (manager == null) {
            // fail open: leave the provider untouched
            FancyCloudsBackport.LOGGER.warn(
                    "Unexpected shader resource provider {}, cannot shield vanilla's cloud shader from resource pack overrides",
                    original.getClass().getName());
            return original;
        }
        return new VanillaCloudShaderProvider(original, manager);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        // When there is no vanilla-style match, the lookup falls through to the delegate, so a
        // cloud shader still resolves instead of going missing.
        if (CloudShaders.isCloudShader(location)) {
            Optional<Resource> vanillaStyle = CloudShaders.findVanillaStyle(manager, location);
            if (vanillaStyle.isPresent()) {
                return vanillaStyle;
            }
        }
        return delegate.getResource(location);
    }
}
