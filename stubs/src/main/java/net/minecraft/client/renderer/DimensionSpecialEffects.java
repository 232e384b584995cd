// Stand-in for Minecraft's net.minecraft.client.renderer.DimensionSpecialEffects, with NeoForge's renderClouds.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Matrix4f;

public class DimensionSpecialEffects {
    private final float cloudLevel;

    public DimensionSpecialEffects(float cloudLevel) {
        this.cloudLevel = cloudLevel;
    }

    public float getCloudHeight() {
        return cloudLevel;
    }

    /** True when the dimension drew its own clouds. */
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX, double camY,
            double camZ, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        return false;
    }
}
