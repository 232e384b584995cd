// Stand-in for Minecraft's net.minecraft.client.Minecraft, and the game's part of the stand-in start.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Besides the game's getters, this class carries a one-frame start that the game itself lacks: it
 * builds options from the arguments, constructs the mod on a fresh event bus, loads resources from
 * vanilla, mod and resource packs, sets up a level, and draws only the cloud pass before
 * optionally saving a PNG.
 */
public class Minecraft {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Minecraft instance;

    public final Options options;
    public final LevelRenderer levelRenderer;
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window(256, 256);
    private final RenderTarget mainRenderTarget = new TextureTarget(256, 256);
    private final TextureManager textureManager = new TextureManager();
    private ResourceManager resourceManager;

    private Minecraft(Options options) {
        instance = this;
        this.options = options;
        this.levelRenderer = new LevelRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public static boolean useShaderTransparency() {
        // A plain flag set from --graphics fabulous; the game's check reads the graphics-mode
        // option instead.
        return instance.options.fabulous;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * Runs the client for one frame: the loader's construction of the mod, one resource load and one
     * rendered frame. Called by the launcher through the transforming class loader.
     */
    public static void start(Map<String, String> args, String modId, String modClass) throws Exception {
        if (args.containsKey("shaderPack")) {
            IrisApi.getInstance().setShaderPackInUse(true);
        }
        Minecraft minecraft = new Minecraft(new Options(
                CloudStatus.valueOf(args.getOrDefault("clouds", "fancy").toUpperCase(Locale.ROOT)),
                "fabulous".equals(args.get("graphics"))));

        IEventBus modBus = BusBuilder.builder().build();
        Path gameDir = Path.of(args.getOrDefault("gameDir", "."));
        Class.forName(modClass).getConstructor(IEventBus.class, ModContainer.class)
                .newInstance(modBus, new ModContainer(modId, gameDir.resolve("config")));
        LOGGER.info("Constructed mod {} ({})", modId, modClass);
        List<PreparableReloadListener> listeners = new ArrayList<>();
        // Only handlers registered on modBus, such as by the mod constructor just run, can add
        // listeners to this list.
        modBus.post(new RegisterClientReloadListenersEvent(listeners));
        minecraft.reloadResources(args, listeners);

        DimensionSpecialEffects effects = switch (args.getOrDefault("dimension", "overworld")) {
            case "nether" -> new DimensionSpecialEffects(Float.NaN);
            case "custom" -> new DimensionSpecialEffects(192.0f) {
                @Override
                public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX,
                        double camY, double camZ, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
                    LOGGER.info("dimension clouds");
                    return true;
                }
            };
            default -> new DimensionSpecialEffects(192.0f);
        };
        ClientLevel level = new ClientLevel(effects);
        int ticks = Integer.parseInt(args.getOrDefault("ticks", "0"));
        level.setGameTime(ticks);
        minecraft.levelRenderer.setLevel(level);
        for (int i = 0; i < ticks; i++) {
            minecraft.levelRenderer.tick();
        }
        minecraft.renderFrame(args);
    }

    /** Packs lowest priority first: vanilla, the mod's resources, then the resource packs in order. */
    private void reloadResources(Map<String, String> args, List<PreparableReloadListener> listeners) throws Exception {
        List<PackResources> packs = new ArrayList<>();
        packs.add(new PathPackResources("vanilla", Path.of(Minecraft.class.getProtectionDomain().getCodeSource().getLocation().toURI())));
        packs.add(new PathPackResources("mod_resources", Path.of(args.get("mod"))));
        if (args.containsKey("resourcePacks")) {
            for (String pack : args.get("resourcePacks").split(",")) {
                packs.add(new PathPackResources("file/" + Path.of(pack).getFileName(), Path.of(pack)));
            }
        }
        resourceManager = new MultiPackResourceManager(packs);

        // Vanilla's shader reload: a cache of the top resource of each shader it reads, over the manager.
        Map<ResourceLocation, Resource> cache = new HashMap<>();
        for (ResourceLocation shader : GameRenderer.CORE_SHADERS) {
            resourceManager.getResource(shader).ifPresent(resource -> cache.put(shader, resource));
        }
        gameRenderer.reloadShaders(new GameRenderer.ResourceCache(resourceManager, cache));
        levelRenderer.onResourceManagerReload(resourceManager);
        // Listeners run one after another on this thread, after the shaders and level renderer,
        // unlike the game's staged reload across executors.
        for (PreparableReloadListener listener : listeners) {
            listener.reload(resourceManager);
        }
    }

    private void renderFrame(Map<String, String> args) throws Exception {
        String[] pos = args.getOrDefault("pos", "6,150,2").split(",");
        double camX = Double.parseDouble(pos[0]);
        double camY = Double.parseDouble(pos[1]);
        double camZ = Double.parseDouble(pos[2]);
        float pitch = Float.parseFloat(args.getOrDefault("pitch", "-90"));
        // Facing south (+z), as the game does at yaw 0.
        Matrix4f frustum = new Matrix4f().rotateX((float) Math.toRadians(pitch)).rotateY((float) Math.PI);
        // Fixed 70 degree field of view and square aspect, not read from the options as the game
        // does.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), 1.0f, 0.05f, 2048.0f);

        FogRenderer.levelFogColor();
        float renderDistance = options.getEffectiveRenderDistance() * 16.0f;
        RenderSystem.setShaderFogStart(renderDistance - Mth.clamp(renderDistance / 10.0f, 4.0f, 64.0f));
        RenderSystem.setShaderFogEnd(renderDistance);
        float[] fog = RenderSystem.getShaderFogColor();
        RenderTarget cloudsTarget = levelRenderer.getCloudsTarget();
        if (cloudsTarget != null) {
            cloudsTarget.clear(0f, 0f, 0f, 0f);
        }
        mainRenderTarget.clear(fog[0], fog[1], fog[2], 1.0f);
        if (options.getCloudsType() != CloudStatus.OFF) {
            levelRenderer.renderClouds(new PoseStack(), frustum, projection, 0.0f, camX, camY, camZ);
        }
        if (args.containsKey("screenshot")) {
            // The clouds target exists only under Fabulous, where the mod draws into it.
            RenderTarget shown = cloudsTarget != null ? cloudsTarget : mainRenderTarget;
            ImageIO.write(shown.read(), "png", new File(args.get("screenshot")));
            LOGGER.info("Saved screenshot {}", args.get("screenshot"));
        }
    }
}
