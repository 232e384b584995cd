// Stand-in for Minecraft's net.minecraft.server.packs.PathPackResources: a pack read from a folder or a jar's root.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources implements PackResources {
    private final String id;
    private final Path root;

    public PathPackResources(String id, Path location) {
        this.id = id;
        try {
            // Also opens a jar as a zip file system; the game reads zipped packs through a
            // separate pack class.
            this.root = Files.isDirectory(location) ? location
                    : FileSystems.newFileSystem(location, (ClassLoader) null).getPath("/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String packId() {
        return id;
    }

    @Override
    public IoSupplier<InputStream> getResource(ResourceLocation location) {
        Path file = root.resolve("assets").resolve(location.getNamespace()).resolve(location.getPath());
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }
}
