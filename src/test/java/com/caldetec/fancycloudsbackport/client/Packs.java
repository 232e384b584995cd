package com.caldetec.fancycloudsbackport.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

/** Resource managers over pack folders written for a test. */
final class Packs {
    private final Path dir;
    private final List<PackResources> packs = new ArrayList<>();

    Packs(Path dir) {
        this.dir = dir;
    }

    /** Adds a pack above the ones before it, holding the given files: asset path ("ns:path") then text. */
    Packs with(String id, String... files) throws IOException {
        Path root = dir.resolve(id);
        Files.createDirectories(root);
        for (int i = 0; i < files.length; i += 2) {
            String[] location = files[i].split(":", 2);
            Path file = root.resolve("assets/" + location[0] + "/" + location[1]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        packs.add(new PathPackResources(id, root));
        return this;
    }

    /** The mod's own built resources as a pack. */
    Packs withModResources() {
        packs.add(new PathPackResources("mod_resources", Path.of("target/classes")));
        return this;
    }

    ResourceManager manager() {
        return new MultiPackResourceManager(packs);
    }
}
