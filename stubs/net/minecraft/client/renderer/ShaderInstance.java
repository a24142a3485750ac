// Stand-in for Minecraft's ShaderInstance (the host is not served here): nothing is compiled or bound.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
