/*
 * Builds the cloud shader program and feeds it per-frame data through uniform buffers. create
 * loads each stage from a resource pack's new-style source or the bundled default, then compiles
 * and links them, retrying once with both sources forced to GLSL 150. The constructor finds the
 * CloudFaces sampler and every active uniform block, gives each block its own binding point and
 * buffer, and records its members' byte offsets. For each frame, bind zeroes each block, fills the
 * members it recognises from the caller's Frame, and uploads the block. unbind detaches the
 * buffers, and close frees all GL and native memory.
 */
package com.caldetec.fancycloudsbackport.client;

import com.caldetec.fancycloudsbackport.FancyCloudsBackport;
import com.mojang.blaze3d.shaders.ProgramManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.system.MemoryUtil;

/**
 * The cloud shader program. Its uniform blocks are discovered by reflection and filled each
 * frame from a {@link Frame}.
 */
final class CloudProgram implements AutoCloseable {
    /**
     * Block i is bound to binding point 24 + i, so a program with three blocks uses binding points
     * 24, 25 and 26.
     */
    private static final int UBO_BINDING_BASE = 24;
    private static final int FALLBACK_GLSL_VERSION = 150;

    private final int program;
    private final int facesLocation;
    /**
     * List positions match the GL uniform block indices, which discoverUniformBlocks relies on
     * when it assigns members to blocks.
     */
    private final List<UniformBlock> blocks = new ArrayList<>();

    /**
     * Mutable per-frame values that the caller sets before bind. fill copies them into the blocks
     * it knows by name, and fogColor starts as opaque white.
     */
    static final class Frame {
        final Matrix4f modelView = new Matrix4f();
        final Matrix4f projection = new Matrix4f();
        final float[] cloudColor = new float[4];
        final float[] cloudOffset = new float[3];
        final float[] cellSize = new float[3];
        // Fog block
        float[] fogColor = {1f, 1f, 1f, 1f};

        float fogEnvironmentalStart, fogEnvironmentalEnd;
        float fogRenderDistanceStart, fogRenderDistanceEnd;
        float fogSkyEnd, fogCloudsEnd;

        // Globals
        float screenWidth, screenHeight;
        float glintAlpha;
        float gameTime;
    }

    private CloudProgram(int program) {
        this.program = program;
        // Returns -1 when the sampler is not active in the linked program, and bind then skips
        // setting the texture unit.
        this.facesLocation = GL20.glGetUniformLocation(program, "CloudFaces");
        if (facesLocation < 0) {
            FancyCloudsBackport.LOGGER.warn(
                    "Cloud shader has no active 'CloudFaces' sampler; clouds will not render correctly");
        }
        // Runs after program is assigned, since discovery queries that program.
        discoverUniformBlocks();
    }

    /**
     * Throws IOException if a source cannot be loaded or no build succeeds. Any IOException thrown
     * while loading sources is not retried.
     */
    static CloudProgram create(ResourceManager resourceManager) throws IOException {
        String vertex = loadStage(resourceManager, CloudShaders.VERTEX, CloudShaders.DEFAULT_VERTEX);
        String fragment = loadStage(resourceManager, CloudShaders.FRAGMENT, CloudShaders.DEFAULT_FRAGMENT);
        int id;
        try {
            id = link(vertex, fragment);
        } catch (IOException first) {
            // Retry once with the sources forced to the fallback GLSL version, if that changes them.
            String vertexFallback = ShaderSource.withVersion(vertex, FALLBACK_GLSL_VERSION);
            String fragmentFallback = ShaderSource.withVersion(fragment, FALLBACK_GLSL_VERSION);
            // When forcing the version leaves both sources unchanged, a retry would fail the same
            // way, so the first error is rethrown.
            if (vertexFallback.equals(vertex) && fragmentFallback.equals(fragment)) {
                throw first;
            }
            FancyCloudsBackport.LOGGER.warn("Cloud shader failed to build as written, retrying as GLSL {}: {}",
                    FALLBACK_GLSL_VERSION, first.getMessage());
            try {
                id = link(vertexFallback, fragmentFallback);
            } catch (IOException second) {
                // The original failure is attached to the second one, so both logs appear in the
                // report.
                second.addSuppressed(first);
                throw second;
            }
        }
        return new CloudProgram(id);
    }

    // Prefers a resource pack's new-style source, otherwise the bundled default.
    private static String loadStage(ResourceManager resourceManager, ResourceLocation packPath,
            ResourceLocation defaultPath) throws IOException {
        // A pack's new-style source goes through ShaderSource.process, while the bundled default
        // is read with ShaderSource.load.
        Optional<String> packSource = CloudShaders.findNewStyleSource(resourceManager, packPath);
        if (packSource.isPresent()) {
            return ShaderSource.process(resourceManager, packSource.get());
        }
        return ShaderSource.load(resourceManager, defaultPath);
    }

    private static int link(String vertexSource, String fragmentSource) throws IOException {
        int vertex = compile(GL20.GL_VERTEX_SHADER, vertexSource, "vertex");
        int fragment;
        try {
            fragment = compile(GL20.GL_FRAGMENT_SHADER, fragmentSource, "fragment");
        } catch (IOException e) {
            // Frees the already compiled vertex shader, so a fragment failure does not leak it.
            GL20.glDeleteShader(vertex);
            throw e;
        }

        int program = GL20.glCreateProgram();
        GL20.glAttachShader(program, vertex);
        GL20.glAttachShader(program, fragment);
        GL20.glLinkProgram(program);
        // Under the GL rules, deleting attached shaders only flags them for deletion. They are
        // freed when the program is deleted, and linking has already consumed them.
        GL20.glDeleteShader(vertex);
        GL20.glDeleteShader(fragment);

        if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == GL20.GL_FALSE) {
            // At most 8192 characters of the link log are read.
            String log = GL20.glGetProgramInfoLog(program, 8192);
            GL20.glDeleteProgram(program);
            throw new IOException("Cloud shader failed to link: " + log);
        }
        return program;
    }

    private static int compile(int type, String source, String label) throws IOException {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == GL20.GL_FALSE) {
            String log = GL20.glGetShaderInfoLog(shader, 8192);
            GL20.glDeleteShader(shader);
            throw new IOException("Cloud " + label + " shader failed to compile: " + log);
        }
        return shader;
    }

    private void discoverUniformBlocks() {
        int blockCount = GL20.glGetProgrami(program, GL31.GL_ACTIVE_UNIFORM_BLOCKS);
        for (int i = 0; i < blockCount; i++) {
            String name = GL31.glGetActiveUniformBlockName(program, i);
            int size = GL31.glGetActiveUniformBlocki(program, i, GL31.GL_UNIFORM_BLOCK_DATA_SIZE);
            // Every active block is registered even when it is one fill does not know, so unknown
            // blocks are still bound and uploaded as zeros.
            int binding = UBO_BINDING_BASE + i;
            GL31.glUniformBlockBinding(program, i, binding);
            blocks.add(new UniformBlock(name, size, binding));
        }

        int uniformCount = GL20.glGetProgrami(program, GL20.GL_ACTIVE_UNIFORMS);
        for (int u = 0; u < uniformCount; u++) {
            // Uniforms outside any block report index -1 and are skipped, as is any index that has
            // no entry in blocks.
            int blockIndex = GL31.glGetActiveUniformsi(program, u, GL31.GL_UNIFORM_BLOCK_INDEX);
            if (blockIndex < 0 || blockIndex >= blocks.size()) continue;
            String name = GL31.glGetActiveUniformName(program, u, 256);
            int offset = GL31.glGetActiveUniformsi(program, u, GL31.GL_UNIFORM_OFFSET);
            // These byte offsets within the block are what the put methods write to, and members
            // absent from this map are never written.
            blocks.get(blockIndex).offsets.put(name, offset);
        }
    }

    void bind(Frame frame, int textureUnit) {
        // The program is made current first because glUniform1i applies to the program that is
        // current.
        ProgramManager.glUseProgram(program);
        if (facesLocation >= 0) {
            GL20.glUniform1i(facesLocation, textureUnit);
        }

        for (UniformBlock block : blocks) {
            // Each frame starts from zeroed memory, so members that fill does not set are uploaded
            // as zero rather than as stale values.
            block.clear();
            fill(block, frame);
            block.upload();
        }
    }

    void unbind() {
        for (UniformBlock block : blocks) {
            block.unbind();
        }
        ProgramManager.glUseProgram(0);
    }

    private void fill(UniformBlock block, Frame f) {
        // Blocks are matched by their GLSL name. A member the shader lacks is silently skipped by
        // the put methods because it has no recorded offset.
        switch (block.name) {
            case "CloudInfo" -> {
                block.putVec4("CloudColor", f.cloudColor);
                block.putVec3("CloudOffset", f.cloudOffset);
                block.putVec3("CellSize", f.cellSize);
            }
            case "Fog" -> {
                block.putVec4("FogColor", f.fogColor);
                block.putFloat("FogEnvironmentalStart", f.fogEnvironmentalStart);
                block.putFloat("FogEnvironmentalEnd", f.fogEnvironmentalEnd);
                block.putFloat("FogRenderDistanceStart", f.fogRenderDistanceStart);
                block.putFloat("FogRenderDistanceEnd", f.fogRenderDistanceEnd);
                block.putFloat("FogSkyEnd", f.fogSkyEnd);
                block.putFloat("FogCloudsEnd", f.fogCloudsEnd);
            }
            case "DynamicTransforms" -> {
                block.putMat4("ModelViewMat", f.modelView);
                block.putVec4("ColorModulator", 1f, 1f, 1f, 1f);
                block.putVec3("ModelOffset", 0f, 0f, 0f);
                // A new Matrix4f is the identity, so texture coordinates pass through unchanged.
                // This allocates one matrix per bind.
                block.putMat4("TextureMat", new Matrix4f());
            }
            case "Projection" -> block.putMat4("ProjMat", f.projection);
            case "Globals" -> {
                block.putVec2("ScreenSize", f.screenWidth, f.screenHeight);
                block.putFloat("GlintAlpha", f.glintAlpha);
                block.putFloat("GameTime", f.gameTime);
                block.putInt("MenuBlurRadius", 0);
            }
            // Unknown blocks are uploaded zeroed.
            default -> {
            }
        }
    }

    @Override
    public void close() {
        for (UniformBlock block : blocks) {
            block.close();
        }
        // Emptying the list means that a repeated close frees no block buffer twice.
        blocks.clear();
        GL20.glDeleteProgram(program);
    }

    private static final class UniformBlock implements AutoCloseable {
        final String name;
        final int binding;
        final int buffer;
        final ByteBuffer data;
        final Map<String, Integer> offsets = new HashMap<>();

        UniformBlock(String name, int size, int binding) {
            this.name = name;
            this.binding = binding;
            this.buffer = GL15.glGenBuffers();
            // memCalloc returns zeroed native memory that the garbage collector does not free, so
            // close must call memFree. Blocks smaller than 16 bytes, including size 0, still get a
            // 16-byte buffer.
            this.data = MemoryUtil.memCalloc(Math.max(size, 16));
        }

        void clear() {
            MemoryUtil.memSet(data, 0);
        }

        void putFloat(String member, float value) {
            Integer offset = offsets.get(member);
            // Absolute puts leave the buffer position unchanged, so members can be written in any
            // order.
            if (offset != null) data.putFloat(offset, value);
        }

        void putInt(String member, int value) {
            Integer offset = offsets.get(member);
            if (offset != null) data.putInt(offset, value);
        }

        void putVec2(String member, float x, float y) {
            Integer offset = offsets.get(member);
            if (offset != null) data.putFloat(offset, x).putFloat(offset + 4, y);
        }

        void putVec3(String member, float... v) {
            Integer offset = offsets.get(member);
            if (offset != null) {
                // The caller must pass at least three floats. The three components go at offset,
                // offset + 4 and offset + 8.
                data.putFloat(offset, v[0]).putFloat(offset + 4, v[1]).putFloat(offset + 8, v[2]);
            }
        }

        void putVec4(String member, float... v) {
            Integer offset = offsets.get(member);
            if (offset != null) {
                data.putFloat(offset, v[0]).putFloat(offset + 4, v[1]).putFloat(offset + 8, v[2]).putFloat(offset + 12, v[3]);
            }
        }

        void putMat4(String member, Matrix4f matrix) {
            Integer offset = offsets.get(member);
            if (offset != null) {
                // Matrix4f.get(index, ByteBuffer) writes absolute offsets, so `offset` is enough.
                matrix.get(offset, data);
            }
        }

        void upload() {
            // Resets position to 0 and limit to capacity, so glBufferData uploads the whole block.
            data.clear();
            GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, buffer);
            // Reallocates and refills the GL buffer with the full block contents on every upload.
            GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, data, GL15.GL_DYNAMIC_DRAW);
            // Attaches the buffer to the binding point set by glUniformBlockBinding, which
            // connects it to the shader's block.
            GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, binding, buffer);
        }

        void unbind() {
            // Binding buffer 0 detaches this block's buffer from its binding point. The buffer
            // itself is not deleted.
            GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, binding, 0);
        }

        @Override
        public void close() {
            // Frees both the GL buffer and the native copy, so the block must not be used
            // afterwards.
            GL15.glDeleteBuffers(buffer);
            MemoryUtil.memFree(data);
        }
    }
}
