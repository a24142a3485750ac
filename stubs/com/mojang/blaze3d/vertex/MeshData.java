// Stand-in for Blaze3D's MeshData (not served here): the built vertices, with no native memory to free.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class MeshData implements AutoCloseable {
    private final List<float[]> vertices;

    MeshData(List<float[]> vertices) {
        this.vertices = vertices;
    }

    public List<float[]> vertices() {
        return vertices;
    }

    @Override
    public void close() {
    }
}
