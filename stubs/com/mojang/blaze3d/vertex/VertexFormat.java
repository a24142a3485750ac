// Stand-in for Blaze3D's VertexFormat (not served here): only the draw modes; a layout has no parts here.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    VertexFormat() {
    }

    public enum Mode {
        QUADS
    }
}
