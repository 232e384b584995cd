package com.caldetec.fancycloudsbackport.client;

import com.caldetec.fancycloudsbackport.Config;
import com.caldetec.fancycloudsbackport.FancyCloudsBackport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.lwjgl.opengl.GL20;

/**
 * Wraps Minecraft's resource manager so that when a resource pack ships a
 * {@code post/transparency.fsh}, it is returned in place of the vanilla
 * fragment ({@code minecraft:shaders/program/transparency.fsh}).
 *
 * <p>The pack fragment is translated before use (see {@link ShaderSource}) and
 * only substituted if the translated source compiles.
 *
 * <p>Pack authors opt in by placing their fragment at
 * {@code assets/minecraft/shaders/post/transparency.fsh} inside the pack.
 * All other resources are passed through to the wrapped manager unchanged.
 */
public final class TransparencyResourceManager implements ResourceManager {

    private static final ResourceLocation VANILLA_FRAGMENT =
            ResourceLocation.fromNamespaceAndPath("minecraft", "shaders/program/transparency.fsh");
    private static final ResourceLocation PACK_FRAGMENT =
            ResourceLocation.fromNamespaceAndPath("minecraft", "shaders/post/transparency.fsh");

    private final ResourceManager delegate;

    private TransparencyResourceManager(ResourceManager delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns a wrapping {@link ResourceManager} that substitutes a pack's
     * {@code post/transparency.fsh} for the vanilla
     * {@code program/transparency.fsh}, or {@code original} unchanged when
     * the mod or the option is disabled, an Iris shader pack is in use, or no
     * pack provides the fragment.
     */
    public static ResourceManager wrapIfNeeded(ResourceManager original) {
        // With an Iris shader pack in use, the original manager is returned even if a pack
        // provides the fragment.
        if (!Config.enabled() || !Config.usePackTransparencyShader() || IrisCompat.isShaderPackInUse()) {
            return original;
        }
        // Checked once, when wrapping. If no pack has the fragment, the original manager is
        // returned and no wrapper is installed.
        if (original.getResource(PACK_FRAGMENT).isEmpty()) {
            // No pack provides the fragment: nothing to substitute.
            return original;
        }
        return new TransparencyResourceManager(original);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        if (location.equals(VANILLA_FRAGMENT)) {
            // Runs the pack read, translation and test compile on every lookup of the vanilla
            // fragment. Nothing is cached between calls.
            Optional<Resource> translated = translatedPackShader();
            if (translated.isPresent()) {
                return translated;
            }
        }
        // Reached for every other location, and for the vanilla fragment when the pack version is
        // missing, unreadable or fails to compile.
        return delegate.getResource(location);
    }

    /**
     * Returns the pack's transparency fragment translated by
     * {@link ShaderSource}, but only if the translated result compiles.
     * Otherwise returns empty, so the vanilla resource is used; read and
     * compile failures are logged.
     */
    private Optional<Resource> translatedPackShader() {
        Optional<Resource> packShader = delegate.getResource(PACK_FRAGMENT);
        if (packShader.isEmpty()) {
            return Optional.empty();
        }
        Resource resource = packShader.get();
        final String source;
        try (InputStream in = resource.open()) {
            source = ShaderSource.translatePostFragment(ShaderSource.decode(in.readAllBytes()));
        } catch (IOException e) {
            FancyCloudsBackport.LOGGER.warn(
                    "Could not read {} from pack '{}', using vanilla transparency shader",
                    PACK_FRAGMENT, resource.sourcePackId(), e);
            return Optional.empty();
        }
        String label = PACK_FRAGMENT + " (" + resource.sourcePackId() + ")";
        // The test compile uses the translated source, so a pack file only passes if it compiles
        // after translation.
        if (!ShaderSource.compiles(GL20.GL_FRAGMENT_SHADER, source, label)) {
            FancyCloudsBackport.LOGGER.warn(
                    "Using vanilla transparency shader instead of {}", label);
            return Optional.empty();
        }
        FancyCloudsBackport.LOGGER.info(
                "Using transparency shader from pack '{}'", resource.sourcePackId());
        byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
        // The bytes are captured once, and each open returns a fresh stream over them, so the
        // resource can be read any number of times.
        return Optional.of(new Resource(resource.source(), () -> new ByteArrayInputStream(bytes)));
    }

    @Override
    public Set<String> getNamespaces() {
        return delegate.getNamespaces();
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        // Only the single-resource lookup substitutes. The list and listing methods below return
        // the delegate's resources as they are, including for the vanilla fragment.
        return delegate.getResourceStack(location);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        return delegate.listResources(path, filter);
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        return delegate.listResourceStacks(path, filter);
    }

    @Override
    public Stream<PackResources> listPacks() {
        return delegate.listPacks();
    }
}
