/*
 * Builds layered resource managers through Packs and checks CloudShaders' new-style test, its two
 * top-down searches, and how VanillaCloudShaderProvider.wrap treats each kind of provider. Packs
 * stacks each with() call above the ones before it, so the last named pack is the highest.
 */
package com.caldetec.fancycloudsbackport.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Telling new-style cloud shaders from vanilla-style ones, and shielding vanilla's reload from the former. */
class CloudShadersTest {
    /**
     * File id in the "ns:path" form Packs expects; it must name the same resource as
     * CloudShaders.VERTEX.
     */
    private static final String VERTEX = "minecraft:shaders/core/rendertype_clouds.vsh";

    @TempDir
    Path dir;

    /** Lowest first: vanilla-style, two new-style, then vanilla-style again on top. */
    private ResourceManager mixedStack() throws IOException {
        return new Packs(dir)
                .with("low", VERTEX, "vanilla low")
                .with("newLow", VERTEX, "uniform isamplerBuffer CloudFaces; // new low")
                .with("newHigh", VERTEX, "#moj_import <minecraft:fog.glsl> // new high")
                .with("top", VERTEX, "vanilla top").manager();
    }

    @Test
    void anyMarkerMakesASourceNewStyle() {
        // Each marker on its own is enough.
        for (String source : new String[] {"CloudFaces", "CloudInfo", "FogCloudsEnd", "#moj_import <minecraft:fog.glsl>"}) {
            assertTrue(CloudShaders.looksNewStyle("void main() {} " + source), source);
        }
        // An import without the minecraft: namespace and an old uniform do not count as markers.
        assertFalse(CloudShaders.looksNewStyle("#moj_import <fog.glsl>\nuniform vec4 ColorModulator;"));
    }

    @Test
    void findsTheHighestNewStyleAndTheHighestVanillaStyleSource() throws IOException {
        ResourceManager resources = mixedStack();
        // "top" is higher but vanilla-style, so the search goes down to "newHigh", the higher of
        // the two new-style packs.
        assertEquals(Optional.of("#moj_import <minecraft:fog.glsl> // new high"),
                CloudShaders.findNewStyleSource(resources, CloudShaders.VERTEX));
        assertEquals("top", CloudShaders.findVanillaStyle(resources, CloudShaders.VERTEX).orElseThrow().sourcePackId());

        // The new-style pack on top is skipped, so the vanilla-style search reaches "a" beneath
        // it.
        ResourceManager newOnTop = new Packs(dir).with("a", VERTEX, "vanilla").with("b", VERTEX, "CloudInfo").manager();
        assertEquals("a", CloudShaders.findVanillaStyle(newOnTop, CloudShaders.VERTEX).orElseThrow().sourcePackId());
        // With no new-style source the search gives empty rather than a vanilla-style one.
        assertEquals(Optional.empty(), CloudShaders.findNewStyleSource(new Packs(dir).with("a", VERTEX, "vanilla").manager(),
                CloudShaders.VERTEX));
    }

    @Test
    void wrapShieldsAManagerAndACacheOverAManagerAndLeavesOtherProvidersAlone() throws IOException {
        // "pack" is new-style and on top; the wrapped manager must skip it and serve "vanilla".
        ResourceManager resources = new Packs(dir).with("vanilla", VERTEX, "vanilla").with("pack", VERTEX, "CloudInfo").manager();
        assertEquals("vanilla", VanillaCloudShaderProvider.wrap(resources).getResource(CloudShaders.VERTEX).orElseThrow().sourcePackId());

        Resource top = resources.getResource(CloudShaders.VERTEX).orElseThrow();
        // A cache already holding the new-style resource must still be answered from below it.
        ResourceProvider cache = new GameRenderer.ResourceCache(resources, Map.of(CloudShaders.VERTEX, top));
        assertEquals("vanilla", VanillaCloudShaderProvider.wrap(cache).getResource(CloudShaders.VERTEX).orElseThrow().sourcePackId());

        ResourceProvider other = location -> Optional.of(top);
        // A provider that is neither a manager nor a cache comes back as the same object.
        assertSame(other, VanillaCloudShaderProvider.wrap(other));
    }
}
