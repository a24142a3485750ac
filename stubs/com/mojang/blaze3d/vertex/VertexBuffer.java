// Stand-in for Blaze3D's VertexBuffer (not served here): there is no GPU, so it keeps what was
// uploaded, and the last draw is kept where the example can report it.
package com.mojang.blaze3d.vertex;

import java.util.List;

import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public class VertexBuffer {
    /** The vertices of the last draw call, or null when nothing has been drawn since it was cleared. */
    public static List<float[]> lastDrawn;
    private static VertexBuffer bound;
    private List<float[]> uploaded = List.of();

    public VertexBuffer(Usage usage) {
    }

    public boolean isInvalid() {
        return false;
    }

    public void bind() {
        bound = this;
    }

    public static void unbind() {
        bound = null;
    }

    public void upload(MeshData mesh) {
        checkBound();
        uploaded = mesh.vertices();
    }

    public void drawWithShader(Matrix4f modelViewMatrix, Matrix4f projectionMatrix, ShaderInstance shader) {
        checkBound();
        lastDrawn = uploaded;
    }

    private void checkBound() {
        if (bound != this) {
            throw new IllegalStateException("Vertex buffer is not bound");
        }
    }

    public enum Usage {
        DYNAMIC
    }
}
