// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage, reading through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    private NativeImage(BufferedImage image) {
        this.image = image;
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Could not load image: not a readable image format");
        }
        return new NativeImage(image);
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    /** Packed 0xAABBGGRR. */
    public int getPixelRGBA(int x, int y) {
        int argb = image.getRGB(x, y);
        return (argb & 0xFF00FF00) | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16;
    }

    /**
     * Empty here; Minecraft's NativeImage frees its native pixel memory on close.
     */
    @Override
    public void close() {
    }
}
