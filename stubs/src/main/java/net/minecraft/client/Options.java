// Stand-in for Minecraft's net.minecraft.client.Options, holding what the start was given.
package net.minecraft.client;

public class Options {
    private final CloudStatus cloudStatus;
    final boolean fabulous;
    private final OptionInstance<Double> glintStrength = new OptionInstance<>(0.75);

    public Options(CloudStatus cloudStatus, boolean fabulous) {
        this.cloudStatus = cloudStatus;
        this.fabulous = fabulous;
    }

    public CloudStatus getCloudsType() {
        return cloudStatus;
    }

    /** The default render distance, in chunks. */
    public int getEffectiveRenderDistance() {
        return 12;
    }

    public OptionInstance<Double> glintStrength() {
        return glintStrength;
    }
}
