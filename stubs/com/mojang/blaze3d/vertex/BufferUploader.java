// Stand-in for Blaze3D's BufferUploader (not served here): it caches no binding, so there is nothing to forget.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void invalidate() {
    }
}
