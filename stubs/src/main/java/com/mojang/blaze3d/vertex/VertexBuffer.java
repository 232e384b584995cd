// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexBuffer.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.platform.GlStateManager;

public class VertexBuffer {
    public static void unbind() {
        GlStateManager._glBindVertexArray(0);
    }
}
