// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain: loads the transparency program's fragment and makes the targets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.slf4j.Logger;

public class PostChain {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final RenderTarget cloudsTarget;

    /**
     * Ignores the JSON at location save for logging and reads only the transparency fragment; the
     * game parses the chain's passes and targets from it.
     */
    public PostChain(TextureManager textureManager, ResourceProvider resourceProvider, RenderTarget screenTarget,
            ResourceLocation location) throws IOException {
        ResourceLocation fragment = ResourceLocation.withDefaultNamespace("shaders/program/transparency.fsh");
        Resource resource = resourceProvider.getResourceOrThrow(fragment);
        try (InputStream in = resource.open()) {
            String source = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            LOGGER.info("Post chain {} program fragment {} from pack '{}': {}", location, fragment, resource.sourcePackId(),
                    source.lines().filter(line -> line.strip().startsWith("#version")).findFirst().orElse("no #version"));
        }
        cloudsTarget = new TextureTarget(screenTarget.width, screenTarget.height);
    }

    public RenderTarget getTempTarget(String name) {
        return "clouds".equals(name) ? cloudsTarget : null;
    }
}
