// Stand-in for Minecraft's com.mojang.blaze3d.shaders.ProgramManager.
package com.mojang.blaze3d.shaders;

import org.lwjgl.opengl.GL20;

public class ProgramManager {
    public static void glUseProgram(int program) {
        GL20.glUseProgram(program);
    }
}
