// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.VertexFormat;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;

public final class RenderSystem {
    private static final float[] shaderFogColor = {0f, 0f, 0f, 1f};
    private static float shaderFogStart;
    private static float shaderFogEnd = 1.0f;
    private static final AutoStorageIndexBuffer sharedSequentialQuad = new AutoStorageIndexBuffer();

    private RenderSystem() {
    }

    public static void enableBlend() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void disableBlend() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcRgb, GlStateManager.DestFactor dstRgb,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        GL14.glBlendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }

    public static void defaultBlendFunc() {
        blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
    }

    public static void enableDepthTest() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void depthFunc(int func) {
        GL11.glDepthFunc(func);
    }

    public static void depthMask(boolean flag) {
        GL11.glDepthMask(flag);
    }

    public static void enableCull() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void setShaderFogColor(float red, float green, float blue) {
        shaderFogColor[0] = red;
        shaderFogColor[1] = green;
        shaderFogColor[2] = blue;
    }

    public static float[] getShaderFogColor() {
        return shaderFogColor;
    }

    public static void setShaderFogStart(float start) {
        shaderFogStart = start;
    }

    public static float getShaderFogStart() {
        return shaderFogStart;
    }

    public static void setShaderFogEnd(float end) {
        shaderFogEnd = end;
    }

    public static float getShaderFogEnd() {
        return shaderFogEnd;
    }

    /**
     * The mode is ignored and one quad buffer is shared, unlike Minecraft, which keeps separate
     * sequential buffers for quads, lines and other modes.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
        return sharedSequentialQuad;
    }

    /** Quad indices 0 1 2 2 3 0, grown on demand, bound to the current vertex array. */
    public static final class AutoStorageIndexBuffer {
        private int name;
        private int indexCount;

        public void bind(int neededIndexCount) {
            if (name == 0) {
                name = GL15.glGenBuffers();
            }
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, name);
            if (neededIndexCount > indexCount) {
                int[] corners = {0, 1, 2, 2, 3, 0};
                // Rounds up to whole quads: 7 indices needed gives 12, two quads.
                int[] indices = new int[(neededIndexCount + 5) / 6 * 6];
                for (int i = 0; i < indices.length; i++) {
                    indices[i] = i / 6 * 4 + corners[i % 6];
                }
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
                indexCount = indices.length;
            }
        }

        /**
         * Always INT here, whereas Minecraft picks the smallest index type that fits the vertex
         * count.
         */
        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }
}
