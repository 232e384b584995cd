// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer; its own cloud pass only logs.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.slf4j.Logger;

public class LevelRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Minecraft minecraft;
    private ClientLevel level;
    private int ticks;
    private RenderTarget cloudsTarget;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    public void tick() {
        ++ticks;
    }

    /**
     * Only sets up transparency; the game also rebuilds its entity outline target here.
     */
    public void onResourceManagerReload(ResourceManager resourceManager) {
        if (Minecraft.useShaderTransparency()) {
            initTransparency();
        }
    }

    private void initTransparency() {
        try {
            PostChain chain = new PostChain(minecraft.getTextureManager(), minecraft.getResourceManager(),
                    minecraft.getMainRenderTarget(), ResourceLocation.withDefaultNamespace("shaders/post/transparency.json"));
            // Only the clouds target is kept; the game also takes its translucent, item entity,
            // particle and weather targets.
            cloudsTarget = chain.getTempTarget("clouds");
        } catch (IOException e) {
            LOGGER.warn("Failed to load shader: transparency", e);
        }
    }

    public RenderTarget getCloudsTarget() {
        return cloudsTarget;
    }

    public void renderClouds(PoseStack poseStack, Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick,
            double camX, double camY, double camZ) {
        LOGGER.info("vanilla clouds");
    }
}
