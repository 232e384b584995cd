package com.caldetec.fancycloudsbackport.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldetec.fancycloudsbackport.Config;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudRendererTest {
    @TempDir
    Path dir;

    @Test
    void prepareKeepsOpaqueCellsWithTheirEmptyNeighboursWrappingAtTheEdges() throws Exception {
        // 4 x 3; x = 0 and x = 3 are neighbours across the edge, as are z = 0 and z = 2.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFFFFFF);
        image.setRGB(3, 0, 0x0AFFFFFF);
        image.setRGB(1, 1, 0x09FFFFFF);
        image.setRGB(0, 2, 0xFF102030);
        Path file = dir.resolve("pack/assets/minecraft/textures/environment/clouds.png");
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());

        CloudRenderer.TextureData texture = CloudRenderer.INSTANCE.prepare(new Packs(dir).with("pack").manager(), null).orElseThrow();
        long[] cells = texture.cells();
        assertEquals(0L, cells[1 + 4], "alpha 9 is empty");
        assertTrue(cells[3] != 0L, "alpha 10 is a cloud");
        // Cell (0, 0): north is (0, 2) and west is (3, 0), both clouds; east (1, 0) and south (0, 1) are empty.
        assertEquals(0x4 | 0x2, cells[0] & 0xF);
        // Cell (0, 2): south wraps to (0, 0), a cloud; its colour sits above the four bits.
        assertEquals(0x8 | 0x4 | 0x1, cells[2 * 4] & 0xF);
        assertEquals(0xFF302010L, cells[2 * 4] >> 4 & 0xFFFFFFFFL);
    }

    @Test
    void configGettersGiveTheDefaultsBeforeTheConfigHasLoaded() {
        assertTrue(Config.enabled());
        assertEquals(64, Config.cloudDistanceChunks());
        assertTrue(Config.usePackTransparencyShader());
    }
}
