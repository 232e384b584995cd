/*
 * Replaces the ResourceProvider argument at the start of GameRenderer.reloadShaders, so every
 * shader lookup in that reload passes through VanillaCloudShaderProvider, which answers cloud
 * shaders from vanilla-style sources and forwards everything else.
 */
package com.caldetec.fancycloudsbackport.mixin;

import com.caldetec.fancycloudsbackport.client.VanillaCloudShaderProvider;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /**
     * @see VanillaCloudShaderProvider
     */
    @ModifyVariable(
            method = "reloadShaders",
            at = @At("HEAD"),
            argsOnly = true)
    private ResourceProvider fancycloudsbackport$isolateCloudShaders(ResourceProvider original) {
        // When no ResourceManager can be found behind the provider, wrap hands back the original,
        // so the reload proceeds exactly as vanilla.
        return VanillaCloudShaderProvider.wrap(original);
    }
}
