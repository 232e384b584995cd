// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;

public class GlStateManager {
    /**
     * Queries GL here, where Minecraft returns its own cached active unit.
     */
    public static int _getActiveTexture() {
        return GL11.glGetInteger(GL13.GL_ACTIVE_TEXTURE);
    }

    public static int _glGenVertexArrays() {
        return GL30.glGenVertexArrays();
    }

    public static void _glBindVertexArray(int array) {
        GL30.glBindVertexArray(array);
    }

    public enum SourceFactor {
        /**
         * Only two factors here; Minecraft's enum covers all GL blend factors.
         */
        ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ZERO(GL11.GL_ZERO), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
