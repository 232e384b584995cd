// Stand-in for Minecraft's net.minecraft.client.main.Main: the stand-in start, doing the mod loader's part and handing over to the game.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.MixinLauncherService;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public class Main {
    public static void main(String[] argv) throws Exception {
        // --name value, or a lone --flag meaning true
        Map<String, String> args = new HashMap<>();
        for (int i = 0; i < argv.length; i++) {
            boolean hasValue = i + 1 < argv.length && !argv[i + 1].startsWith("--");
            args.put(argv[i].substring(2), hasValue ? argv[++i] : "true");
        }
        if (!args.containsKey("mod")) {
            throw new IllegalArgumentException("--mod PATH (the mod jar or its classes folder) is required");
        }
        Path modPath = Path.of(args.get("mod")).toAbsolutePath();
        args.put("mod", modPath.toString());
        Path modRoot = Files.isDirectory(modPath) ? modPath : FileSystems.newFileSystem(modPath, (ClassLoader) null).getPath("/");

        Config modsToml;
        try (InputStream in = Files.newInputStream(modRoot.resolve("META-INF/neoforge.mods.toml"))) {
            modsToml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String modId = modsToml.<List<Config>>get("mods").get(0).get("modId");
        List<String> mixinConfigs = new ArrayList<>();
        for (Config mixin : modsToml.<List<Config>>getOrElse("mixins", List.of())) {
            mixinConfigs.add(mixin.get("config"));
        }

        URL stubs = Main.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = MixinLauncherService.boot(new URL[] {stubs, modPath.toUri().toURL()}, mixinConfigs);
        loader.loadClass("net.minecraft.client.Minecraft")
                .getMethod("start", Map.class, String.class, String.class)
                .invoke(null, args, modId, findModClass(modRoot, modId));
    }

    /** The class annotated @Mod(modId), found by reading class files so that nothing is loaded early. */
    private static String findModClass(Path modRoot, String modId) throws Exception {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(modRoot)) {
            classes = files.filter(file -> file.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            if (node.visibleAnnotations == null) {
                continue;
            }
            for (AnnotationNode annotation : node.visibleAnnotations) {
                if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;") && modId.equals(annotation.values.get(1))) {
                    return node.name.replace('/', '.');
                }
            }
        }
        throw new IllegalStateException("No @Mod(\"" + modId + "\") class in " + modRoot);
    }
}
