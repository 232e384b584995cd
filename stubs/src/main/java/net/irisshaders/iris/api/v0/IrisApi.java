// Stand-in for the Iris mod's net.irisshaders.iris.api.v0.IrisApi; the start's --shaderPack turns a shader pack on.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shaderPackInUse;

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return shaderPackInUse;
    }

    public void setShaderPackInUse(boolean shaderPackInUse) {
        this.shaderPackInUse = shaderPackInUse;
    }
}
