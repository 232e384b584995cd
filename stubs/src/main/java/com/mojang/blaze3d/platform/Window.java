// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window: a GLFW window with a GL 3.2 core context.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public final class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: is there a display?");
        }
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        long window = GLFW.glfwCreateWindow(width, height, "Minecraft 1.21.1", 0, 0);
        if (window == 0) {
            throw new IllegalStateException("GLFW could not open a GL 3.2 core window");
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        this.width = width;
        this.height = height;
    }

    /**
     * The requested size here; Minecraft's getWidth and getHeight give the framebuffer size, which
     * can differ on high-DPI screens.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
