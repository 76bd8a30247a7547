// Stand-in for blaze3d's BufferUploader: keeps the last mesh drawn.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    public static MeshData lastDrawn;

    public static void drawWithShader(MeshData mesh) {
        lastDrawn = mesh;
    }
}
