/*
 * Hooks two LevelRenderer methods that share no state. At the start of renderClouds, it lets
 * dimension effects or CloudRenderer take over cloud drawing, and it cancels vanilla's pass when
 * either one draws. In initTransparency, it replaces the provider passed to the transparency
 * PostChain with one that may serve a pack's translated fragment shader.
 */
package com.caldetec.fancycloudsbackport.mixin;

import com.caldetec.fancycloudsbackport.client.CloudRenderer;
import com.caldetec.fancycloudsbackport.client.TransparencyResourceProvider;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, priority = 900)
public abstract class LevelRendererMixin {
    /**
     * The shadowed level and tick count are forwarded to both dimension effects and CloudRenderer.
     */
    @Shadow
    private ClientLevel level;
    @Shadow
    private int ticks;

    /**
     * Cancels vanilla cloud rendering when our cloud renderer draws the clouds.
     *
     * @see CloudRenderer
     */
    @Inject(method = "renderClouds", at = @At("HEAD"), cancellable = true)
    private void fancycloudsbackport$renderClouds(PoseStack poseStack, Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick, double camX, double camY, double camZ, CallbackInfo ci) {
        CloudRenderer renderer = CloudRenderer.INSTANCE;
        // When CloudRenderer does not want to draw, the callback returns without cancelling, so
        // vanilla clouds render as usual.
        if (!renderer.wantsToRender()) {
            return;
        }
        // dimension effects may render their own clouds
        if (level.effects().renderClouds(level, ticks, partialTick, poseStack, camX, camY, camZ, frustumMatrix, projectionMatrix)) {
            // Effects that drew their own clouds suppress both vanilla's clouds and this mod's
            // clouds.
            ci.cancel();
            return;
        }
        // A false result leaves the callback uncancelled, so vanilla rendering acts as the
        // fallback.
        if (renderer.render(poseStack, frustumMatrix, projectionMatrix, partialTick, camX, camY, camZ, ticks, level)) {
            ci.cancel();
        }
    }

    /**
     * Optionally swap in the pack's translated {@code transparency.fsh} for the transparency post-chain.
     *
     * @see TransparencyResourceProvider
     */
    @ModifyArg(
            method = "initTransparency",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/PostChain;<init>(Lnet/minecraft/client/renderer/texture/TextureManager;Lnet/minecraft/server/packs/resources/ResourceProvider;Lcom/mojang/blaze3d/pipeline/RenderTarget;Lnet/minecraft/resources/ResourceLocation;)V"),
            index = 1,
            require = 0)
    private ResourceProvider fancycloudsbackport$wrapTransparencyResources(ResourceProvider original) {
        // Index 1 selects the ResourceProvider parameter of the PostChain constructor, and require
        // = 0 means a missing call site is not treated as an error.
        return TransparencyResourceProvider.wrapIfNeeded(original);
    }
}
