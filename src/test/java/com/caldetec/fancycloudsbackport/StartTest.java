/*
 * Runs each case as a child JVM that starts net.minecraft.client.main.Main with the built mod, a
 * written config file and extra command-line options, then checks the child's combined output and
 * the screenshot it saves. start() overwrites the shared log and shot fields, so each assertion
 * refers to the latest start() call in its test. pack() and cloudsPack() write resource-pack
 * folders under the same temporary directory and return the paths passed with --resourcePacks.
 * Pixels are judged mostly by their red channel, against thresholds set between the sky and cloud
 * colours.
 */
package com.caldetec.fancycloudsbackport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the stand-in start, in a fresh JVM as Mixin boots once a process. The default
 * camera stands at (6, 150, 2), 42 blocks below the layer, looking straight up at texture cell (0, 0).
 */
class StartTest {
    /**
     * Relative to the working directory, so job10 only finds the bundled shader once the build has
     * copied resources into target/classes.
     */
    private static final String BUNDLED = "target/classes/assets/fancycloudsbackport/shaders/core/";

    /**
     * JUnit gives each test method a fresh directory, but the several start() calls within one
     * test share it and overwrite its config and shot.png.
     */
    @TempDir
    Path dir;

    /**
     * Output of the latest start(), stdout and stderr merged.
     */
    private String log;
    private BufferedImage shot;

    /**
     * The config text is written verbatim, so "" gives a config file that sets nothing and every
     * option keeps its default.
     */
    private void start(String config, String... args) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/fancycloudsbackport-client.toml"), config);
        // The child uses the same java binary and classpath as the test runner; --mod points at
        // the compiled mod classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--mod", "target/classes",
                "--gameDir", dir.toString(), "--screenshot", dir.resolve("shot.png").toString()));
        // Extra options go after the fixed ones.
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading to end of stream before waitFor drains the pipe, so the child cannot stall on a
        // full output buffer; with redirectErrorStream this one stream carries stderr too.
        log = new String(process.getInputStream().readAllBytes());
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // Passing log as the message shows the child's output when it exits non-zero.
        assertEquals(0, process.exitValue(), log);
        shot = ImageIO.read(dir.resolve("shot.png").toFile());
    }

    /** A resource pack folder holding the given files, path then content (String or byte[]). */
    private String pack(String name, Object... files) throws IOException {
        Path root = dir.resolve(name);
        // Entries come in path/content pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last path.
        for (int i = 0; i < files.length; i += 2) {
            Path file = root.resolve("assets/minecraft/" + files[i]);
            Files.createDirectories(file.getParent());
            // String content is encoded with the platform default charset; any other content must
            // be a byte[] or the cast fails.
            Files.write(file, files[i + 1] instanceof String text ? text.getBytes() : (byte[]) files[i + 1]);
        }
        return root.toString();
    }

    /** clouds.png of 16 x 16 cells, opaque at each (x, z) pair given. */
    private String cloudsPack(int... cells) throws IOException {
        // A new ARGB image is all zeros, so every cell not listed is fully transparent.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < cells.length; i += 2) {
            image.setRGB(cells[i], cells[i + 1], 0xFFFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Always the folder name "clouds", so a second call in one test replaces the first pack's
        // texture.
        return pack("clouds", "textures/environment/clouds.png", png.toByteArray());
    }

    private int red(int x, int y) {
        // Bits 16 to 23 of the packed ARGB value.
        return shot.getRGB(x, y) >> 16 & 0xFF;
    }

    /** The sky (fog colour) has red 120; the clouds' darkest face has 179. */
    private boolean cloudAt(int x, int y) {
        // 150 sits between the sky's 120 and the darkest face's 179, so any cloud face passes and
        // the sky does not.
        return red(x, y) > 150;
    }

    @Test
    void job1StartConstructsTheModAppliesBothMixinsAndLoadsTheTexture() throws Exception {
        // No resource pack is given, so the cloud at (128, 128) shows that a clouds texture is
        // found without one.
        start("");
        assertTrue(log.contains("Constructed mod fancycloudsbackport"), log);
        assertTrue(log.contains("Mixing GameRendererMixin"), log);
        assertTrue(log.contains("Mixing LevelRendererMixin"), log);
        // "vanilla clouds" is logged when rendering falls back, so its absence means the mod's
        // renderer drew.
        assertFalse(log.contains("vanilla clouds"), log);
        assertTrue(cloudAt(128, 128));
    }

    @Test
    void job2FancyCloudsShowBottomsFromBelowTopsFromAboveAndDrift() throws Exception {
        String clouds = cloudsPack(0, 0);
        start("", "--resourcePacks", clouds);
        assertFalse(log.contains("vanilla clouds"), log);
        assertTrue(cloudAt(128, 128));
        // Cloud (over 150) but under 200, matching the darkest face at 179.
        assertTrue(red(128, 128) < 200, "the bottom face is the darkest");
        // (20, 20) lies off the single opaque cell.
        assertFalse(cloudAt(20, 20), "empty texture cells stay sky");

        // The layer is at 150 + 42 = 192, so y 230 puts the camera 38 blocks above it, with pitch
        // 90 instead of the default upward view.
        start("", "--resourcePacks", clouds, "--pos", "6,230,2", "--pitch", "90");
        assertTrue(red(128, 128) > 240, "the top face is the brightest");

        // 400 ticks drift the clouds one cell, 12 blocks, along x.
        start("", "--resourcePacks", clouds, "--ticks", "400");
        // The cell has moved off (128, 128) and now covers (180, 128).
        assertFalse(cloudAt(128, 128));
        assertTrue(cloudAt(180, 128));
    }

    @Test
    void job3FastCloudsAreOneFaceDrawnWithoutCulling() throws Exception {
        // From above, the one downward face shows only with culling off.
        start("", "--resourcePacks", cloudsPack(0, 0), "--clouds", "fast", "--pos", "6,230,2", "--pitch", "90");
        // Passing proves the face drew while its back was towards the camera.
        assertTrue(cloudAt(128, 128));
    }

    @Test
    void job4CloudDistanceSetsTheRadiusAndFallsBackTo64() throws Exception {
        // Cell (0, 8) is 96 blocks away: out of 4 chunks (64 blocks), within 64 chunks.
        String clouds = cloudsPack(0, 8);
        // Default config: the cell must show, since the default radius of 64 chunks reaches 96
        // blocks.
        start("", "--resourcePacks", clouds, "--pitch", "-24");
        assertTrue(cloudAt(128, 126));
        // 4 chunks is 64 blocks, short of the cell's 96.
        start("cloudDistanceChunks = 4\n", "--resourcePacks", clouds, "--pitch", "-24");
        assertFalse(cloudAt(128, 126));
        // Out of range; the test name says this falls back to 64 chunks, which still reaches the
        // cell.
        start("cloudDistanceChunks = 1000\n", "--resourcePacks", clouds, "--pitch", "-24");
        assertTrue(cloudAt(128, 126));
    }

    @Test
    void job5DisabledLeavesVanillaClouds() throws Exception {
        // The config can turn the mod off, leaving the game's own clouds, which do not cover (128,
        // 128).
        start("enabled = false\n");
        assertTrue(log.contains("vanilla clouds"), log);
        assertFalse(cloudAt(128, 128));
    }

    @Test
    void job6UnreadableTextureOrBrokenShaderFallsBackToVanilla() throws Exception {
        // The file has the right name but holds text, so image decoding fails.
        start("", "--resourcePacks", pack("broken", "textures/environment/clouds.png", "not a png"));
        assertTrue(log.contains("Failed to load cloud texture"), log);
        assertTrue(log.contains("vanilla clouds"), log);

        // The CloudFaces comment marks the source new-style, so the mod takes it; its body does
        // not compile, first at 330 and then at 150, and only then does it fall back.
        start("", "--resourcePacks", pack("shader", "shaders/core/rendertype_clouds.vsh", "#version 330\n// CloudFaces\nvoid main() { nope }\n"));
        assertTrue(log.contains("retrying as GLSL 150"), log);
        assertTrue(log.contains("Could not build the cloud shader"), log);
        assertTrue(log.contains("vanilla clouds"), log);
    }

    @Test
    void job7NoCloudsInTheNetherAndADimensionsOwnCloudsElsewhere() throws Exception {
        // No clouds are drawn at all in the nether, and this is not logged as a fallback.
        start("", "--dimension", "nether");
        assertFalse(log.contains("vanilla clouds"), log);
        assertFalse(cloudAt(128, 128));

        start("", "--dimension", "custom");
        // A custom dimension draws its own clouds, logged as "dimension clouds", and the mod's
        // clouds do not appear at (128, 128).
        assertTrue(log.contains("dimension clouds"), log);
        assertFalse(log.contains("vanilla clouds"), log);
        assertFalse(cloudAt(128, 128));
    }

    @Test
    void job8IrisShaderPackKeepsVanillaCloudsAndTransparency() throws Exception {
        // With a shader pack reported in use, the mod's clouds and the pack's transparency shader
        // are both passed over even under fabulous graphics.
        start("", "--shaderPack", "--graphics", "fabulous",
                "--resourcePacks", pack("post", "shaders/post/transparency.fsh", "#version 330\nvoid main() {}\n"));
        assertTrue(log.contains("vanilla clouds"), log);
        // The vanilla transparency shader is logged with version 150.
        assertTrue(log.contains("from pack 'vanilla': #version 150"), log);
    }

    @Test
    void job9HighestNewStylePackShaderIsUsedWithCompatIncludes() throws Exception {
        // The %s fills red and green; linear_fog_value comes from the fog include the mod supplies
        // for new-style shaders, and its result is the blue component.
        String fragment = "#version 330\n#moj_import <minecraft:fog.glsl>\nout vec4 fragColor;\n"
                + "void main() { fragColor = vec4(%s, linear_fog_value(0.0, 1.0, 2.0), 1.0); }\n";
        // Packs are joined with commas, lowest first, so "red" sits above "green" and must win.
        start("", "--resourcePacks", pack("green", "shaders/core/rendertype_clouds.fsh", fragment.formatted("0.0, 1.0"))
                + "," + pack("red", "shaders/core/rendertype_clouds.fsh", fragment.formatted("1.0, 0.0")));
        assertFalse(log.contains("vanilla clouds"), log);
        // Exact colour: red full, green zero, and the fog value must give a blue of 0.
        assertEquals(0xFF0000, shot.getRGB(128, 128) & 0xFFFFFF);
    }

    @Test
    void job10VanillasShaderReloadGetsTheHighestVanillaStyleSource() throws Exception {
        // A real new-style vertex shader, copied from the built resources.
        String newStyle = Files.readString(Path.of(BUNDLED + "rendertype_clouds.vsh"));
        // "new" is above "old", yet the game's own shader reload must receive "old", the highest
        // vanilla-style source.
        start("", "--resourcePacks", pack("old", "shaders/core/rendertype_clouds.vsh", "#version 150\nvoid main() {}\n")
                + "," + pack("new", "shaders/core/rendertype_clouds.vsh", newStyle));
        assertTrue(log.contains("rendertype_clouds.vsh from pack 'file/old'"), log);
        assertTrue(cloudAt(128, 128), "the mod's renderer still takes the new-style one");
    }

    @Test
    void job11PackTransparencyShaderIsTranslatedWhenItCompiles() throws Exception {
        // Uses the newer sampler names MainSampler and MainDepthSampler, which the mod renames and
        // whose version it lowers to 150 as it loads the shader.
        String post = pack("post", "shaders/post/transparency.fsh", "#version 330\nuniform sampler2D MainSampler;\n"
                + "uniform sampler2D MainDepthSampler;\nin vec2 texCoord;\nout vec4 fragColor;\n"
                + "void main() { fragColor = texture(MainSampler, texCoord) * texture(MainDepthSampler, texCoord).r; }\n");
        start("", "--graphics", "fabulous", "--resourcePacks", post);
        assertTrue(log.contains("from pack 'file/post': #version 150"), log);

        // Same pack, but the config turns pack transparency shaders off.
        start("usePackTransparencyShader = false\n", "--graphics", "fabulous", "--resourcePacks", post);
        assertTrue(log.contains("from pack 'vanilla': #version 150"), log);

        // A shader that does not compile is replaced by the vanilla one rather than failing the
        // run.
        start("", "--graphics", "fabulous", "--resourcePacks", pack("bad", "shaders/post/transparency.fsh", "#version 330\nnope\n"));
        assertTrue(log.contains("Using vanilla transparency shader"), log);
        assertTrue(log.contains("from pack 'vanilla': #version 150"), log);
    }

    @Test
    void job12FabulousCloudsGoIntoTheCloudsTarget() throws Exception {
        start("", "--graphics", "fabulous");
        // Unsigned shift gives the alpha byte; the cloud pixel is fully opaque.
        assertEquals(0xFF, shot.getRGB(128, 128) >>> 24);
        assertTrue(cloudAt(128, 128));
        // Alpha 0 off the cloud, because the screenshot comes from a target holding only clouds,
        // not the sky.
        assertEquals(0, shot.getRGB(20, 20) >>> 24, "the clouds target holds nothing but clouds");
    }
}
