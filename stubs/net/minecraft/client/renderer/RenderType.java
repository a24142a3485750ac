// Stand-in for Minecraft's RenderType (the host is not served here): there is no GL state to set or clear.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType();

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public void setupRenderState() {
    }

    public void clearRenderState() {
    }
}
