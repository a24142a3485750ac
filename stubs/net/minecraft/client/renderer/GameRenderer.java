// Stand-in for Minecraft's GameRenderer (the host is not served here): the one shader the mod asks for.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance RENDERTYPE_LIGHTNING = new ShaderInstance();

    public static ShaderInstance getRendertypeLightningShader() {
        return RENDERTYPE_LIGHTNING;
    }
}
