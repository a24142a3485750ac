// Stand-in for Blaze3D's BufferBuilder (not served here): collects position and colour vertices
// as {x, y, z, red, green, blue, alpha} in memory instead of a native buffer.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder {
    private final List<float[]> vertices = new ArrayList<>();

    public BufferBuilder addVertex(float x, float y, float z) {
        vertices.add(new float[] {x, y, z, 255, 255, 255, 255});
        return this;
    }

    public BufferBuilder setColor(int red, int green, int blue, int alpha) {
        float[] vertex = vertices.get(vertices.size() - 1);
        vertex[3] = red;
        vertex[4] = green;
        vertex[5] = blue;
        vertex[6] = alpha;
        return this;
    }

    /** Returns null when no vertex was added, as the host's does. */
    public MeshData build() {
        return vertices.isEmpty() ? null : new MeshData(List.copyOf(vertices));
    }
}
