// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.TextureTarget.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height) {
        super(width, height);
    }
}
