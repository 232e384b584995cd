/*
 * Declares three client options on one ModConfigSpec builder and builds SPEC from them. Each
 * getter reads its value and falls back to the declared default when reading throws
 * IllegalStateException, so callers get a usable value even before the config is loaded.
 */
package com.caldetec.fancycloudsbackport;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client configuration.
 */
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    private static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Render clouds with the 1.21.6+ cloud renderer. When disabled, vanilla 1.21.1 clouds are used.")
            .define("enabled", true);

    /**
     * The value is kept in the range 4 to 128 chunks and defaults to 64.
     */
    private static final ModConfigSpec.IntValue CLOUD_DISTANCE_CHUNKS = BUILDER
            .comment("Cloud render distance in chunks (the Cloud Distance option of 1.21.5+). Also used as the cloud fog end.")
            .defineInRange("cloudDistanceChunks", 64, 4, 128);

    private static final ModConfigSpec.BooleanValue USE_PACK_TRANSPARENCY_SHADER = BUILDER
            .comment("Use the post/transparency.fsh shader of a 1.21-style resource pack for the Fabulous transparency composite.",
                    "Only has an effect when a resource pack actually provides that file and Fabulous graphics are on.")
            .define("usePackTransparencyShader", true);

    /**
     * Static fields initialise in textual order, so this build runs only after all three values
     * are defined and SPEC contains every one of them.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {
    }

    /**
     * NeoForge config values throw IllegalStateException when read before their config is loaded,
     * so the declared default is returned instead.
     */
    public static boolean enabled() {
        try {
            return ENABLED.get();
        } catch (IllegalStateException e) {
            return ENABLED.getDefault();
        }
    }

    public static int cloudDistanceChunks() {
        try {
            return CLOUD_DISTANCE_CHUNKS.get();
        } catch (IllegalStateException e) {
            return CLOUD_DISTANCE_CHUNKS.getDefault();
        }
    }

    public static boolean usePackTransparencyShader() {
        try {
            return USE_PACK_TRANSPARENCY_SHADER.get();
        } catch (IllegalStateException e) {
            return USE_PACK_TRANSPARENCY_SHADER.getDefault();
        }
    }
}
