// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat.
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL11;

public class VertexFormat {
    /**
     * Only QUADS here; the game defines more modes.
     */
    public enum Mode { QUADS }

    public enum IndexType {
        SHORT(GL11.GL_UNSIGNED_SHORT), INT(GL11.GL_UNSIGNED_INT);

        public final int asGLType;

        IndexType(int asGLType) {
            this.asGLType = asGLType;
        }
    }
}
