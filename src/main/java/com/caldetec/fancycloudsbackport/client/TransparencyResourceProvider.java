package com.caldetec.fancycloudsbackport.client;

import com.caldetec.fancycloudsbackport.Config;
import com.caldetec.fancycloudsbackport.FancyCloudsBackport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL20;

/**
 * Optionally swaps the fragment shader behind the transparency post-chain pass for the one a resource pack
 * ships under {@code shaders/post/transparency.fsh}.
 *
 * <p>The pack's fragment shader is read, translated
 * ({@linkplain ShaderSource#translatePostFragment translatePostFragment(...)}) and only used if it compiles;
 * otherwise the vanilla shader is kept.</p>
 *
 * <p>Wrapping only happens when the mod and the config option are enabled, no Iris shader pack is in use and
 * the pack actually provides the fragment shader.</p>
 */
public final class TransparencyResourceProvider implements ResourceProvider {
    /**
     * The transparency post-chain asks for this location, so requests for it are answered with the
     * pack's translated shader instead.
     */
    private static final ResourceLocation VANILLA_FRAGMENT = ResourceLocation.withDefaultNamespace("shaders/program/transparency.fsh");
    private static final ResourceLocation PACK_FRAGMENT = ResourceLocation.withDefaultNamespace("shaders/post/transparency.fsh");

    private final ResourceProvider delegate;

    private TransparencyResourceProvider(ResourceProvider delegate) {
        this.delegate = delegate;
    }

    public static ResourceProvider wrapIfNeeded(ResourceProvider original) {
        if (!Config.enabled() || !Config.usePackTransparencyShader() || IrisCompat.isShaderPackInUse()) {
            return original;
        }
        // nothing to translate without a pack fragment shader
        if (original.getResource(PACK_FRAGMENT).isEmpty()) {
            return original;
        }
        return new TransparencyResourceProvider(original);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        // Only this one location is replaced. If translation fails, the lookup falls through to
        // the delegate and the vanilla shader is kept.
        if (location.equals(VANILLA_FRAGMENT)) {
            Optional<Resource> translated = translatedPackShader();
            if (translated.isPresent()) {
                return translated;
            }
        }
        return delegate.getResource(location);
    }

    private Optional<Resource> translatedPackShader() {
        // The pack shader is looked up again on each request rather than reusing the check in
        // wrapIfNeeded, so every load reads, translates and test-compiles it anew.
        Optional<Resource> packShader = delegate.getResource(PACK_FRAGMENT);
        if (packShader.isEmpty()) {
            return Optional.empty();
        }
        Resource resource = packShader.get();
        String source;
        try {
            source = ShaderSource.translatePostFragment(ShaderSource.read(resource));
        } catch (IOException e) {
            FancyCloudsBackport.LOGGER.warn("Could not read {} from pack '{}', using vanilla transparency shader", PACK_FRAGMENT, resource.sourcePackId(), e);
            return Optional.empty();
        }

        String label = PACK_FRAGMENT + " (" + resource.sourcePackId() + ")";
        // Compiling here first means a broken pack shader falls back to vanilla instead of
        // reaching the post-chain.
        if (!ShaderSource.compiles(GL20.GL_FRAGMENT_SHADER, source, label)) {
            FancyCloudsBackport.LOGGER.warn("Using vanilla transparency shader instead of {}", label);
            return Optional.empty();
        }
        FancyCloudsBackport.LOGGER.info("Using transparency shader from pack '{}'", resource.sourcePackId());

        // The translated bytes are captured once, and each open gets a fresh stream, so the
        // resource can be read more than once. The pack source is kept, so sourcePackId still
        // names the pack.
        byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
        return Optional.of(new Resource(resource.source(), () -> new ByteArrayInputStream(bytes)));
    }
}
