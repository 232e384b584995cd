package com.caldetec.fancycloudsbackport.client;

import com.caldetec.fancycloudsbackport.Config;
import com.caldetec.fancycloudsbackport.FancyCloudsBackport;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Optional;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.system.MemoryUtil;

/**
 * Renders the cloud layer from a texture buffer of packed faces.
 *
 * <p>It is a {@link SimplePreparableReloadListener} so the cloud texture is read in
 * {@code prepare} and handed over in {@code apply}.
 *
 * <p>Building the mesh is the expensive step, so it is only redone when the camera crosses
 * into a new cloud cell or the settings change.
 */
public final class CloudRenderer extends SimplePreparableReloadListener<Optional<CloudRenderer.TextureData>>
		implements AutoCloseable {

	public static final CloudRenderer INSTANCE = new CloudRenderer();

	private static final ResourceLocation TEXTURE_LOCATION =
			ResourceLocation.withDefaultNamespace("textures/environment/clouds.png");

	/** Size of one cloud cell, in blocks. */
	private static final float CELL_SIZE_IN_BLOCKS = 12.0f;

	/** Height of one cloud cell, in blocks. */
	private static final float CELL_HEIGHT_IN_BLOCKS = 4.0f;

	/** The clouds drift one cell every 400 ticks. */
	private static final int TICKS_PER_CELL = 400;

	/** ... which works out to 0.6 blocks per second. */
	private static final float BLOCKS_PER_TICK = 0.030000001f;

	/**
	 * Face flag bits sit above the direction value (0–5, bits 0–2) and below the coordinate bits
	 * encodeFace sets at 0x40 and 0x80, so none of them overlap.
	 */
	private static final int FLAG_INSIDE_FACE = 16;
	private static final int FLAG_USE_TOP_COLOR = 32;

	/** Initial size of the mesh buffer; each face is three bytes: cell x, cell z, flags. */
	private static final int MESH_BUFFER_SIZE = 256 * 1024;

	/**
	 * One face in the mesh is three bytes, so the face count is the byte count divided by this.
	 */
	private static final int BYTES_PER_FACE = 3;

	/**
	 * Which side of the layer the camera is on decides which horizontal faces go into the mesh.
	 */
	private enum RelativeCameraPos { ABOVE_CLOUDS, INSIDE_CLOUDS, BELOW_CLOUDS }

	/**
	 * The cloud texture, one packed value per pixel. An entry is zero when there is no cloud
	 * there at all.
	 * <p>
	 * The bits: bits 0–3: whether the north/east/south/west neighbour is empty,
	 * the rest: the pixel's color. A cloud pixel is never zero, so only empty cells are zero.
	 */
	public record TextureData(long[] cells, int width, int height) {}

	private TextureData texture;

	private boolean needsRebuild = true;

	/**
	 * No real cell or size matches these starting values, and needsRebuild already forces the
	 * first build.
	 */
	private int prevCellX = Integer.MIN_VALUE;
	private int prevCellZ = Integer.MIN_VALUE;
	private int prevSize = -1;
	private RelativeCameraPos prevRelativeCameraPos = RelativeCameraPos.INSIDE_CLOUDS;
	private CloudStatus prevType;

	private int quadCount;

	private ByteBuffer mesh;

	private CloudProgram program;
	private boolean programDirty = true;

	private int vertexArray;
	private int meshBuffer;
	private int meshTexture;

	private final CloudProgram.Frame frame = new CloudProgram.Frame();

	private CloudRenderer() {
	}

	@Override
	protected Optional<TextureData> prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
		try (InputStream stream = resourceManager.open(TEXTURE_LOCATION);
			 NativeImage image = NativeImage.read(stream)) {
			int width = image.getWidth();
			int height = image.getHeight();
			// Indexed as x + z * width. Cells left at zero mark empty pixels.
			long[] cells = new long[width * height];
			for (int z = 0; z < height; z++) {
				for (int x = 0; x < width; x++) {
					int pixel = image.getPixelRGBA(x, z);
					if (isCellEmpty(pixel)) {
						continue;
					}

					// A face toward a neighbouring cell with nothing in it borders open sky, and
					// is a side.
					boolean north = isCellEmpty(image.getPixelRGBA(x, Math.floorMod(z - 1, height)));
					// floorMod wraps the neighbour lookup, so edge pixels are compared with the
					// opposite edge and the texture tiles without seams.
					boolean east = isCellEmpty(image.getPixelRGBA(Math.floorMod(x + 1, width), z));
					boolean south = isCellEmpty(image.getPixelRGBA(x, Math.floorMod(z + 1, height)));
					boolean west = isCellEmpty(image.getPixelRGBA(Math.floorMod(x - 1, width), z));
					cells[x + z * width] = packCellData(pixel, north, east, south, west);
				}
			}

			return Optional.of(new TextureData(cells, width, height));
		} catch (IOException e) {
			FancyCloudsBackport.LOGGER.error("Failed to load cloud texture", e);
			return Optional.empty();
		}
	}

	@Override
	protected void apply(Optional<TextureData> data, ResourceManager resourceManager, ProfilerFiller profiler) {
		// A failed load leaves this null, which makes wantsToRender false and makes render hand
		// back to vanilla.
		this.texture = data.orElse(null);
		this.needsRebuild = true;
		// The shader may have changed with the resources, and one that last failed to build
		// gets another try.
		this.programDirty = true;
	}

	private static boolean isCellEmpty(int abgr) {
		// Pixels with alpha below 10 count as empty. Only the top byte is read.
		return (abgr >>> 24) < 10;
	}

	/**
	 * The color goes above the four neighbour bits (north 0x8, east 0x4, south 0x2, west 0x1),
	 * which the is*Empty helpers read back.
	 */
	private static long packCellData(int argb, boolean north, boolean east, boolean south, boolean west) {
		return ((long) argb << 4)
				| (north ? 0x8 : 0)
				| (east ? 0x4 : 0)
				| (south ? 0x2 : 0)
				| (west ? 0x1 : 0);
	}

	private static boolean isNorthEmpty(long texel) { return (texel >> 3 & 1L) != 0; }

	private static boolean isEastEmpty(long texel) { return (texel >> 2 & 1L) != 0; }

	private static boolean isSouthEmpty(long texel) { return (texel >> 1 & 1L) != 0; }

	private static boolean isWestEmpty(long texel) { return (texel & 1L) != 0; }

	public boolean wantsToRender() {
		return Config.enabled() && texture != null && !IrisCompat.isShaderPackInUse();
	}

	/**
	 * Renders the clouds, or returns false when this backport has nothing to say, in which case
	 * vanilla's own pass goes ahead instead.
	 */
	public boolean render(
			PoseStack poseStack,
			Matrix4f frustumMatrix,
			Matrix4f projection,
			float partialTick,
			double camX,
			double camY,
			double camZ,
			long ticks,
			ClientLevel level
	) {
		TextureData tex = this.texture;
		if (tex == null) {
			return false;
		}

		// On NaN, returning true also keeps vanilla from drawing clouds.
		float cloudHeight = level.effects().getCloudHeight();
		if (Float.isNaN(cloudHeight)) {
			// This dimension wants no clouds at all.
			return true;
		}

		// Without a program, vanilla clouds are drawn instead.
		if (!ensureProgram()) {
			return false;
		}

		Minecraft minecraft = Minecraft.getInstance();
		CloudStatus status = minecraft.options.getCloudsType();
		boolean fancy = status == CloudStatus.FANCY;

		// Cloud radius in cells, rounded up: 8 chunks is 128 blocks, and ceil(128 / 12) = 11
		// cells.
		int cloudDistanceBlocks = Config.cloudDistanceChunks() * 16;
		int size = Mth.ceil(cloudDistanceBlocks / CELL_SIZE_IN_BLOCKS);

		// The camera relative to the cloud layer, so the mesh can be built with only the faces
		// visible from that side.
		float relativeBottom = (float) (cloudHeight - camY);
		// relativeBottom is positive when the base of the layer is above the camera.
		float relativeTop = relativeBottom + CELL_HEIGHT_IN_BLOCKS;
		RelativeCameraPos relativePos;
		// The camera counts as above only once it is past the top, 4 blocks over cloudHeight.
		// Touching either boundary counts as inside.
		if (relativeTop < 0) {
			relativePos = RelativeCameraPos.ABOVE_CLOUDS;
		} else if (relativeBottom > 0) {
			relativePos = RelativeCameraPos.BELOW_CLOUDS;
		} else {
			relativePos = RelativeCameraPos.INSIDE_CLOUDS;
		}

		// The scrolled position within the texture, wrapped to its size; the whole cells go into
		// the mesh and the leftover fraction is applied as an offset on the GPU.
		float cloudTicks = (ticks % (TICKS_PER_CELL * (long) tex.width)) + partialTick;
		// cloudTicks restarts every 400 × width ticks. At 0.03 blocks a tick that is exactly width
		// × 12 blocks, one wrap of the texture, so the restart causes no jump and the float stays
		// small.
		double cloudX = camX + cloudTicks * BLOCKS_PER_TICK;
		// A fixed Z shift of 12 × 0.33 = 3.96 blocks.
		double cloudZ = camZ + CELL_SIZE_IN_BLOCKS * 0.33f;
		double wrapX = tex.width * CELL_SIZE_IN_BLOCKS;
		double wrapZ = tex.height * CELL_SIZE_IN_BLOCKS;
		// Wraps into [0, wrap), so cellX and cellZ stay within the texture and the fractions stay
		// within one cell.
		cloudX -= Mth.floor(cloudX / wrapX) * wrapX;
		cloudZ -= Mth.floor(cloudZ / wrapZ) * wrapZ;
		int cellX = Mth.floor(cloudX / CELL_SIZE_IN_BLOCKS);
		int cellZ = Mth.floor(cloudZ / CELL_SIZE_IN_BLOCKS);
		// The leftover within the cell, from 0 to 12 blocks. The shader subtracts it, so the mesh
		// stays put while the clouds slide.
		float fractionX = (float) (cloudX - cellX * CELL_SIZE_IN_BLOCKS);
		float fractionZ = (float) (cloudZ - cellZ * CELL_SIZE_IN_BLOCKS);

		// Must come before the rebuild, which uploads into meshBuffer.
		ensureGlObjects();

		// The mesh is the expensive part. The fraction stays out of it, otherwise it would have
		// to be rebuilt every frame.
		if (needsRebuild || cellX != prevCellX || cellZ != prevCellZ || size != prevSize
				|| relativePos != prevRelativeCameraPos || status != prevType) {
			// Every input that shapes the mesh is recorded here. A new input must be added both to
			// the test and to this list.
			needsRebuild = false;
			prevCellX = cellX;
			prevCellZ = cellZ;
			prevSize = size;
			prevRelativeCameraPos = relativePos;
			prevType = status;

			rebuildMesh(tex, relativePos, cellX, cellZ, fancy, size);
		}

		// There is nothing to draw, but the call still counts as handled, so vanilla stays off.
		if (quadCount == 0) {
			return true;
		}

		// Sets the shader fog color that fillFrame reads back.
		FogRenderer.levelFogColor();
		// Must run after levelFogColor so the fog color it reads is this frame's.
		fillFrame(minecraft, level, poseStack, frustumMatrix, projection, partialTick, relativeBottom, fractionX, fractionZ, cloudDistanceBlocks);

		// With shader transparency the clouds go into their own target, and the main target is
		// bound again at the end.
		RenderTarget cloudsTarget = Minecraft.useShaderTransparency() ? minecraft.levelRenderer.getCloudsTarget() : null;
		if (cloudsTarget != null) {
			cloudsTarget.bindWrite(false);
		}

		RenderSystem.enableBlend();
		RenderSystem.blendFuncSeparate(
				GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
				GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
		);

		// The clouds are depth-tested and write depth, so terrain in front of them hides them.
		RenderSystem.enableDepthTest();
		// LEQUAL lets faces at exactly equal depth pass.
		RenderSystem.depthFunc(GL11.GL_LEQUAL);
		RenderSystem.depthMask(true);

		if (fancy) {
			// Fancy meshes hold only faces turned toward the camera, plus inside faces near it, so
			// back faces can be culled.
			RenderSystem.enableCull();
		} else {
			// Fast clouds are a single face that has to show from above and below.
			RenderSystem.disableCull();
		}

		// The face buffer is bound as a buffer texture on the currently active texture unit,
		// which the program is told about.
		int textureUnit = GlStateManager._getActiveTexture() - GL13.GL_TEXTURE0;
		// Points the buffer texture at meshBuffer on every frame, on the active unit whose index
		// goes to the program.
		GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, meshTexture);
		GL31.glTexBuffer(GL31.GL_TEXTURE_BUFFER, GL30.GL_R8I, meshBuffer);

		program.bind(frame, textureUnit);
		GlStateManager._glBindVertexArray(vertexArray);

		RenderSystem.AutoStorageIndexBuffer indices =
				RenderSystem.getSequentialBuffer(VertexFormat.Mode.QUADS);
		// Each face is a quad drawn as two triangles, so it needs 6 indices: 1,000 faces need
		// 6,000.
		int indexCount = quadCount * 6;
		indices.bind(indexCount);

		GL11.glDrawElements(GL11.GL_TRIANGLES, indexCount, indices.type().asGLType, 0L);

		program.unbind();
		GL11.glBindTexture(GL31.GL_TEXTURE_BUFFER, 0);
		VertexBuffer.unbind();

		// Restores what this pass changed: culling on, blending off, and the default blend
		// function.
		RenderSystem.enableCull();
		RenderSystem.disableBlend();
		RenderSystem.defaultBlendFunc();

		if (cloudsTarget != null) {
			minecraft.getMainRenderTarget().bindWrite(false);
		}
		return true;
	}

	private void fillFrame(
			Minecraft minecraft,
			ClientLevel level,
			PoseStack poseStack,
			Matrix4f frustumMatrix,
			Matrix4f projection,
			float partialTick,
			float relativeBottom,
			float fractionX,
			float fractionZ,
			int cloudDistanceBlocks
	) {
		// The pose matrix times the frustum matrix gives the model-view the shader uses.
		frame.modelView.set(poseStack.last().pose()).mul(frustumMatrix);
		frame.projection.set(projection);

		Vec3 color = level.getCloudColor(partialTick);
		frame.cloudColor[0] = (float) color.x;
		frame.cloudColor[1] = (float) color.y;
		frame.cloudColor[2] = (float) color.z;
		frame.cloudColor[3] = 1.0f;

		// Negated so the mesh, built at whole cells, moves back by the part-cell the clouds have
		// drifted. The y value places the layer base relative to the camera.
		frame.cloudOffset[0] = -fractionX;
		frame.cloudOffset[1] = relativeBottom;
		frame.cloudOffset[2] = -fractionZ;

		frame.cellSize[0] = CELL_SIZE_IN_BLOCKS;
		frame.cellSize[1] = CELL_HEIGHT_IN_BLOCKS;
		frame.cellSize[2] = CELL_SIZE_IN_BLOCKS;

		frame.fogColor = RenderSystem.getShaderFogColor();
		frame.fogEnvironmentalStart = RenderSystem.getShaderFogStart();
		frame.fogEnvironmentalEnd = RenderSystem.getShaderFogEnd();

		float renderDistance = minecraft.options.getEffectiveRenderDistance() * 16.0f;
		frame.fogRenderDistanceEnd = renderDistance;
		// Fog fades over a tenth of the render distance, held to 4–64 blocks. For 12 chunks that
		// is 192 blocks, a fade of 19.2, and a start of 172.8.
		frame.fogRenderDistanceStart = renderDistance - Mth.clamp(renderDistance / 10.0f, 4.0f, 64.0f);
		frame.fogSkyEnd = renderDistance;
		frame.fogCloudsEnd = cloudDistanceBlocks;

		frame.screenWidth = minecraft.getWindow().getWidth();
		frame.screenHeight = minecraft.getWindow().getHeight();
		frame.glintAlpha = minecraft.options.glintStrength().get().floatValue();
		// The fraction of the 24000-tick day, from 0 to 1.
		frame.gameTime = (level.getGameTime() % 24000L + partialTick) / 24000.0f;
	}

	/**
	 * The shader is built lazily, and rebuilt whenever the resources change. A shader that fails
	 * to build drops us back to vanilla clouds rather than to nothing at all.
	 */
	private boolean ensureProgram() {
		if (programDirty) {
			// Cleared before the attempt, so a failing shader is tried once per reload, not on
			// every frame.
			programDirty = false;
			closeProgram();
			try {
				this.program = CloudProgram.create(Minecraft.getInstance().getResourceManager());
			} catch (IOException | RuntimeException e) {
				FancyCloudsBackport.LOGGER.error(
						"Could not build the cloud shader, falling back to vanilla clouds until the next resource reload", e);
			}
		}
		return this.program != null;
	}

	private void closeProgram() {
		if (this.program != null) {
			this.program.close();
			this.program = null;
		}
	}

	/**
	 * Made lazily because the instance is created in a static initializer, possibly before
	 * there is a GL context.
	 */
	private void ensureGlObjects() {
		// Zero means not made yet. close resets them to zero so they are made again.
		if (vertexArray == 0) {
			vertexArray = GlStateManager._glGenVertexArrays();
		}
		if (meshBuffer == 0) {
			meshBuffer = GL15.glGenBuffers();
		}
		if (meshTexture == 0) {
			meshTexture = GL11.glGenTextures();
		}
	}

	private void rebuildMesh(TextureData tex, RelativeCameraPos relativePos, int cellX, int cellZ, boolean fancy, int size) {
		if (mesh == null) {
			// Native memory, kept between rebuilds and released only in close.
			mesh = MemoryUtil.memAlloc(MESH_BUFFER_SIZE);
		}

		// clear, then flip after building, leaves position 0 and the limit at the bytes written,
		// which is exactly what glBufferData uploads.
		mesh.clear();
		buildMesh(tex, relativePos, cellX, cellZ, fancy, size);
		mesh.flip();
		quadCount = mesh.remaining() / BYTES_PER_FACE;

		if (quadCount > 0) {
			GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, meshBuffer);
			GL15.glBufferData(GL31.GL_TEXTURE_BUFFER, mesh, GL15.GL_DYNAMIC_DRAW);
			GL15.glBindBuffer(GL31.GL_TEXTURE_BUFFER, 0);
		}
	}

	/**
	 * Visits cells of Manhattan distance i = 0, 1, 2 … from the camera cell, and within radius
	 * size, i never exceeds 2 × size. For size 2, ring 1 gives (−1,0), (0,−1), (0,1) and (1,0).
	 */
	private void buildMesh(TextureData tex, RelativeCameraPos relativePos, int cellX, int cellZ, boolean fancy, int size) {
		// Rings of growing distance around the camera's cell, so nearer cells come first,
		// limited to a circle of radius size.
		for (int i = 0; i <= 2 * size; i++) {
			for (int x = -i; x <= i; x++) {
				// z is the distance left after x. The circle test drops the far corners of each
				// ring.
				int z = i - Math.abs(x);
				if (z < 0 || z > size || x * x + z * z > size * size) {
					continue;
				}
				// z = 0 is emitted only once, not as both +0 and −0.
				if (z != 0) {
					tryBuildCell(tex, relativePos, cellX, cellZ, fancy, x, -z);
				}
				tryBuildCell(tex, relativePos, cellX, cellZ, fancy, x, z);
			}
		}
	}

	private void tryBuildCell(TextureData tex, RelativeCameraPos relativePos, int cellX, int cellZ, boolean fancy, int x, int z) {
		// Offsets are relative to the camera cell and wrap around the texture.
		int textureX = Math.floorMod(cellX + x, tex.width);
		int textureZ = Math.floorMod(cellZ + z, tex.height);

		long texel = tex.cells[textureX + textureZ * tex.width];
		// Only empty pixels are zero, because a cloud pixel has alpha of at least 10 and so packs
		// to a nonzero value.
		if (texel == 0) {
			return;
		}

		if (fancy) {
			buildExtrudedCell(relativePos, x, z, texel);
		} else {
			// Fast clouds get one flat DOWN face per cell, flagged to use the top color, and
			// culling is off for it.
			encodeFace(x, z, Direction.DOWN, FLAG_USE_TOP_COLOR);
		}
	}

	/**
	 * Horizontal faces are left out on the side the camera cannot see. A side face goes in only
	 * when its neighbour is empty and it faces the camera: a north face for cells south of it (z >
	 * 0), and likewise for the other sides.
	 */
	private void buildExtrudedCell(RelativeCameraPos relativePos, int x, int z, long texel) {
		if (relativePos != RelativeCameraPos.BELOW_CLOUDS) {
			encodeFace(x, z, Direction.UP, 0);
		}

		if (relativePos != RelativeCameraPos.ABOVE_CLOUDS) {
			encodeFace(x, z, Direction.DOWN, 0);
		}

		if (isNorthEmpty(texel) && z > 0) {
			encodeFace(x, z, Direction.NORTH, 0);
		}

		if (isSouthEmpty(texel) && z < 0) {
			encodeFace(x, z, Direction.SOUTH, 0);
		}

		if (isWestEmpty(texel) && x > 0) {
			encodeFace(x, z, Direction.WEST, 0);
		}

		if (isEastEmpty(texel) && x < 0) {
			encodeFace(x, z, Direction.EAST, 0);
		}

		// Cells right around the camera also get their inside faces, so the clouds stay
		// visible when the camera is within them.
		if (Math.abs(x) <= 1 && Math.abs(z) <= 1) {
			// All six faces go in again, marked FLAG_INSIDE_FACE, on top of those above, for the 3
			// × 3 cells around the camera.
			for (var direction : Direction.values()) {
				encodeFace(x, z, direction, FLAG_INSIDE_FACE);
			}
		}
	}

	/**
	 * Three bytes per face: x >> 1, z >> 1, then flags. The shift is arithmetic, so the odd bit
	 * restores negatives: x = −3 stores −2 with 0x80, and −2 × 2 + 1 = −3. The halved values must
	 * fit a signed byte, so x and z must lie in −256 to 255.
	 */
	private void encodeFace(int x, int z, Direction face, int extraFlags) {
		if (mesh.remaining() < BYTES_PER_FACE) {
			growMesh();
		}

		// The low bits of x and z go into the flags byte; the rest is stored halved.
		int flags = face.get3DDataValue() | extraFlags;
		if ((x & 1) != 0) {
			flags |= 0x80;
		}
		if ((z & 1) != 0) {
			flags |= 0x40;
		}

		mesh
				.put((byte) (x >> 1))
				.put((byte) (z >> 1))
				.put((byte) flags);
	}

	private void growMesh() {
		// memRealloc keeps the bytes written. Limit and position are set again here so writing
		// resumes after them.
		int position = mesh.position();
		mesh = MemoryUtil.memRealloc(mesh, mesh.capacity() * 2);
		mesh.clear();
		mesh.position(position);
	}

	@Override
	public void close() {
		closeProgram();
		if (mesh != null) {
			MemoryUtil.memFree(mesh);
			mesh = null;
		}
		if (meshBuffer != 0) {
			GL15.glDeleteBuffers(meshBuffer);
			meshBuffer = 0;
		}
		if (meshTexture != 0) {
			GL11.glDeleteTextures(meshTexture);
			meshTexture = 0;
		}
		if (vertexArray != 0) {
			GL30.glDeleteVertexArrays(vertexArray);
			vertexArray = 0;
		}
	}
}
