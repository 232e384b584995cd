package com.caldetec.fancycloudsbackport.client;

import com.caldetec.fancycloudsbackport.FancyCloudsBackport;

import java.lang.reflect.Method;

/**
 * Asks Iris whether a shader pack is in use. Iris is optional, so its API is looked up once by
 * reflection: the mod neither needs it to compile nor fails without it.
 */
final class IrisCompat {
    /** Set by findApi; declared first so that no initializer runs after it and clears it. */
    private static Object api;

    /** Null when Iris is absent or its API could not be read; then no shader pack is in use. */
    private static final Method IS_SHADER_PACK_IN_USE = findApi();

    private IrisCompat() {
    }

    private static Method findApi() {
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = apiClass.getMethod("getInstance").invoke(null);
            return apiClass.getMethod("isShaderPackInUse");
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException | LinkageError e) {
            FancyCloudsBackport.LOGGER.warn("Iris is installed but its API could not be read; assuming no shader pack", e);
            return null;
        }
    }

    static boolean isShaderPackInUse() {
        if (IS_SHADER_PACK_IN_USE == null) {
            return false;
        }
        try {
            return (boolean) IS_SHADER_PACK_IN_USE.invoke(api);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
