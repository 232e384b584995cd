// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: a level at midday in clear weather.
package net.minecraft.client.multiplayer;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;

public class ClientLevel {
    private final DimensionSpecialEffects effects;
    private long gameTime;

    public ClientLevel(DimensionSpecialEffects effects) {
        this.effects = effects;
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    /**
     * Always white; the game's colour follows time of day and weather.
     */
    public Vec3 getCloudColor(float partialTick) {
        return new Vec3(1.0, 1.0, 1.0);
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getGameTime() {
        return gameTime;
    }
}
