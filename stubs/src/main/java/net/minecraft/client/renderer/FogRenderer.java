// Stand-in for Minecraft's net.minecraft.client.renderer.FogRenderer, with a fixed clear-day fog colour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

public class FogRenderer {
    public static void levelFogColor() {
        RenderSystem.setShaderFogColor(0.47f, 0.65f, 1.0f);
    }
}
