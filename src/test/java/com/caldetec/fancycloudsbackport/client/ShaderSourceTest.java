/*
 * Runs ShaderSource's import expansion over pack folders built by Packs, checking that each
 * include is spliced in once, how deep imports may nest, and which errors are IOExceptions. It
 * also checks the plain string rewrites withVersion and translatePostFragment, which need no
 * resources.
 */
package com.caldetec.fancycloudsbackport.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShaderSourceTest {
    @TempDir
    Path dir;

    /**
     * split takes a regex, which is fine for these literal parts; limit -1 keeps trailing empty
     * pieces, so a match at the very end still counts, and pieces minus one is the count.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    void includeIsExpandedOnceWhenImportedTwiceOrInACycle() throws IOException {
        // a imports b, and b imports a back under its explicit minecraft namespace, forming a
        // cycle.
        ResourceManager resources = new Packs(dir).with("pack",
                "minecraft:shaders/include/a.glsl", "float a;\n#moj_import <b.glsl>\n",
                "minecraft:shaders/include/b.glsl", "float b;\n#moj_import <minecraft:a.glsl>\n").manager();
        // a is imported twice, in angle and quote form, and through b a third time.
        String out = ShaderSource.process(resources, "#moj_import <a.glsl>\n#moj_import \"a.glsl\"\nvoid main() {}\n");
        assertEquals(1, count(out, "float a;"));
        assertEquals(1, count(out, "float b;"));
        assertFalse(out.contains("#moj_import"));
        assertTrue(out.contains("void main() {}"));
    }

    @Test
    void compatIncludesComeFromTheModAndOthersFromTheirNamespacesInclude() throws IOException {
        // The mod's resources sit lowest, yet minecraft:fog.glsl must come from them while
        // other:fog.glsl comes from the pack.
        ResourceManager resources = new Packs(dir).withModResources()
                .with("pack", "other:shaders/include/fog.glsl", "float otherFog;\n").manager();
        String out = ShaderSource.process(resources, "#moj_import <minecraft:fog.glsl>\n#moj_import <other:fog.glsl>\n");
        // FogCloudsEnd only appears in the mod's fog include.
        assertTrue(out.contains("FogCloudsEnd"));
        assertTrue(out.contains("float otherFog;"));
    }

    @Test
    void sixteenNestedImportsAreAllowedAndSeventeenThrow() throws IOException {
        // 17 path/content pairs: each level imports the next and level17 holds the body.
        String[] files = new String[34];
        for (int i = 1; i <= 17; i++) {
            files[2 * i - 2] = "minecraft:shaders/include/level" + i + ".glsl";
            files[2 * i - 1] = i < 17 ? "#moj_import <level" + (i + 1) + ".glsl>\n" : "float deepest;\n";
        }
        ResourceManager resources = new Packs(dir).with("pack", files).manager();
        // From level2 the chain holds 16 files, level2 to level17, which is allowed.
        assertTrue(ShaderSource.process(resources, "#moj_import <level2.glsl>\n").contains("float deepest;"));
        // From level1 it holds 17, one too deep.
        assertThrows(IOException.class, () -> ShaderSource.process(resources, "#moj_import <level1.glsl>\n"));
    }

    @Test
    void invalidOrMissingImportTargetIsAnIOException() throws IOException {
        ResourceManager resources = new Packs(dir).with("pack").manager();
        // Space, capitals and "!" make this an invalid resource location.
        assertThrows(IOException.class, () -> ShaderSource.process(resources, "#moj_import <Not Valid!>\n"));
        assertThrows(IOException.class, () -> ShaderSource.process(resources, "#moj_import <missing.glsl>\n"));
    }

    @Test
    void withVersionReplacesOnlyTheFirstVersionNumber() {
        // Only the number after the first #version changes; lines before it stay.
        assertEquals("// top\n#version 150 core\nvoid main() {}\n",
                ShaderSource.withVersion("// top\n#version 330 core\nvoid main() {}\n", 150));
        // A source without #version comes back unchanged.
        assertEquals("void main() {}\n", ShaderSource.withVersion("void main() {}\n", 150));
    }

    @Test
    void translatePostFragmentRenamesWholeSamplerNamesOnly() {
        // MainSamplerSize stays, since only whole names are renamed.
        assertEquals("#version 150\nuniform sampler2D DiffuseSampler;\nuniform sampler2D DiffuseDepthSampler;\nMainSamplerSize;\n",
                ShaderSource.translatePostFragment(
                        "#version 330\nuniform sampler2D MainSampler;\nuniform sampler2D MainDepthSampler;\nMainSamplerSize;\n"));
    }
}
