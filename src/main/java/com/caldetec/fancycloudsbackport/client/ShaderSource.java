package com.caldetec.fancycloudsbackport.client;

import com.caldetec.fancycloudsbackport.FancyCloudsBackport;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.lwjgl.opengl.GL20;

/** Reads shader sources from the resource manager, expanding {@code #moj_import}s as it goes. */
final class ShaderSource {
	/**
	 * Matches whole lines only. The import line itself is left out of the output.
	 */
	private static final Pattern IMPORT =
			Pattern.compile("^\\s*#moj_import\\s+[<\"]([^>\"]+)[>\"]\\s*$");

	/**
	 * MULTILINE lets ^ match at the start of any line, so the #version need not come first.
	 */
	private static final Pattern VERSION =
			Pattern.compile("^(\\s*#version\\s+)(\\d+)(.*)$", Pattern.MULTILINE);

	/**
	 * Includes that are served from this jar's own {@code shaders/compat/} instead of a
	 * {@code shaders/include/}.
	 */
	private static final Set<String> COMPAT_INCLUDES =
			Set.of("fog.glsl", "dynamictransforms.glsl", "projection.glsl", "globals.glsl");

	/**
	 * Sixteen nested levels are allowed, and the seventeenth throws.
	 */
	private static final int MAX_IMPORT_DEPTH = 16;

	private ShaderSource() {
	}

	static String load(ResourceProvider resources, ResourceLocation location) throws IOException {
		return process(resources, read(resources, location));
	}

	/** Expands the {@code #moj_import}s of a source the caller already has. */
	static String process(ResourceProvider resources, String source) throws IOException {
		return expand(resources, source, new HashSet<>(), 0);
	}

	static String read(ResourceProvider resources, ResourceLocation location) throws IOException {
		return read(resources.getResourceOrThrow(location));
	}

	static String read(Resource resource) throws IOException {
		try (InputStream in = resource.open()) {
			return decode(in.readAllBytes());
		}
	}

	static String decode(byte[] bytes) {
		String text = new String(bytes, StandardCharsets.UTF_8);
		// A byte order mark before the #version is a compile error.
		return text.startsWith("\uFEFF") ? text.substring(1) : text;
	}

	private static String expand(ResourceProvider resources, String source, Set<String> imported, int depth) throws IOException {
		if (depth > MAX_IMPORT_DEPTH) {
			throw new IOException("#moj_import nesting too deep");
		}

		StringBuilder out = new StringBuilder(source.length() + 256);
		// The -1 keeps trailing empty lines. Every line gets a newline back, so the output always
		// ends with one.
		for (String line : source.split("\\R", -1)) {
			Matcher matcher = IMPORT.matcher(line);
			if (matcher.matches()) {
				ResourceLocation include = includeLocation(matcher.group(1).trim());
				// Each include is expanded only once, which also stops include cycles.
				if (imported.add(include.toString())) {
					// The imported set is shared by the whole expansion, so a file imported in two
					// places appears only at the first.
					out.append(expand(resources, read(resources, include), imported, depth + 1)).append('\n');
				}
			} else {
				out.append(line).append('\n');
			}
		}
		return out.toString();
	}

	private static ResourceLocation includeLocation(String spec) throws IOException {
		ResourceLocation location;
		try {
			location = ResourceLocation.parse(spec);
		} catch (ResourceLocationException e) {
			throw new IOException("Invalid #moj_import target '" + spec + "'", e);
		}

		// The compat includes come from this mod's namespace.
		if (location.getNamespace().equals("minecraft") && COMPAT_INCLUDES.contains(location.getPath())) {
			// minecraft:fog.glsl becomes fancycloudsbackport:shaders/compat/fog.glsl, while
			// foo:bar.glsl becomes foo:shaders/include/bar.glsl.
			return ResourceLocation.fromNamespaceAndPath("fancycloudsbackport", "shaders/compat/" + location.getPath());
		}
		return ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "shaders/include/" + location.getPath());
	}

	/** Replaces the number on the first {@code #version} line, if there is one. */
	static String withVersion(String source, int version) {
		Matcher matcher = VERSION.matcher(source);
		if (!matcher.find()) {
			return source;
		}
		// quoteReplacement keeps any $ or \ in the kept text from being read as group references.
		// "#version 330 core" with 150 gives "#version 150 core".
		return matcher.replaceFirst(Matcher.quoteReplacement(matcher.group(1)) + version + Matcher.quoteReplacement(matcher.group(3)));
	}

	/**
	 * Sets a post-effect fragment source to version {@code 150} and renames its
	 * {@code MainSampler}/{@code MainDepthSampler} to the {@code Diffuse} names.
	 */
	static String translatePostFragment(String source) {
		return withVersion(source, 150)
				.replaceAll("\\bMainDepthSampler\\b", "DiffuseDepthSampler")
				.replaceAll("\\bMainSampler\\b", "DiffuseSampler");
	}

	/**
	 * Whether {@code source} compiles against the current GL context; logs the info log when
	 * it does not.
	 */
	static boolean compiles(int type, String source, String label) {
		int shader = GL20.glCreateShader(type);
		try {
			GL20.glShaderSource(shader, source);
			GL20.glCompileShader(shader);
			if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) != 0) {
				return true;
			}
			// The info log read is capped at 8192 characters.
			FancyCloudsBackport.LOGGER.warn("Shader '{}' failed to compile:\n{}", label, GL20.glGetShaderInfoLog(shader, 8192));
			return false;
		} finally {
			// The shader is deleted either way, since only the result is needed.
			GL20.glDeleteShader(shader);
		}
	}
}
