package com.caldetec.fancycloudsbackport.client;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Locates the cloud shader sources, telling new-style shaders apart from vanilla-style ones.
 * Where no pack provides one, this backport brings its own copy.
 */
final class CloudShaders {
	static final ResourceLocation VERTEX =
			ResourceLocation.withDefaultNamespace("shaders/core/rendertype_clouds.vsh");

	static final ResourceLocation FRAGMENT =
			ResourceLocation.withDefaultNamespace("shaders/core/rendertype_clouds.fsh");

	static final ResourceLocation DEFAULT_VERTEX =
			ResourceLocation.fromNamespaceAndPath("fancycloudsbackport", "shaders/core/rendertype_clouds.vsh");

	static final ResourceLocation DEFAULT_FRAGMENT =
			ResourceLocation.fromNamespaceAndPath("fancycloudsbackport", "shaders/core/rendertype_clouds.fsh");

	/** Text that only a new-style cloud shader source contains. */
	private static final String[] NEW_STYLE_MARKERS = {
			"CloudFaces", "CloudInfo", "FogCloudsEnd", "#moj_import <minecraft:"
	};

	private CloudShaders() {
	}

	/**
	 * Only the vanilla names match, not the mod's own defaults.
	 */
	static boolean isCloudShader(ResourceLocation location) {
		return location.equals(VERTEX) || location.equals(FRAGMENT);
	}

	/**
	 * Any single marker is enough.
	 */
	static boolean looksNewStyle(String source) {
		for (String marker : NEW_STYLE_MARKERS) {
			if (source.contains(marker)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An unreadable resource counts as vanilla-style here and may be returned. In
	 * findNewStyleSource, a read failure is thrown instead.
	 */
	private static boolean looksNewStyle(Resource resource) {
		try {
			return looksNewStyle(ShaderSource.read(resource));
		} catch (IOException ignored) {
			return false;
		}
	}

	/** The source of the highest-priority new-style resource in the stack. */
	static Optional<String> findNewStyleSource(ResourceManager resources, ResourceLocation location) throws IOException {
		// getResourceStack is lowest-priority first, so walk it backwards.
		List<Resource> stack = resources.getResourceStack(location);
		// A new-style resource wins over a vanilla-style one of higher priority. Empty means none
		// in the stack is new-style.
		for (int i = stack.size() - 1; i >= 0; i--) {
			String source = ShaderSource.read(stack.get(i));
			if (looksNewStyle(source)) {
				return Optional.of(source);
			}
		}
		return Optional.empty();
	}

	/** The highest-priority resource in the stack that is not new-style. */
	static Optional<Resource> findVanillaStyle(ResourceManager resources, ResourceLocation location) {
		List<Resource> stack = resources.getResourceStack(location);
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!looksNewStyle(stack.get(i))) {
				return Optional.of(stack.get(i));
			}
		}
		return Optional.empty();
	}
}
