// Stand-in for blaze3d's BufferBuilder: keeps each vertex, posed by the matrix, and its colour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder {
    private final List<MeshData.Vertex> vertices = new ArrayList<>();
    private Vector3f position;

    public BufferBuilder addVertex(Matrix4f pose, float x, float y, float z) {
        position = pose.transformPosition(x, y, z, new Vector3f());
        return this;
    }

    /**
     * A vertex is stored only once it is coloured; blaze3d's builder keeps it from addVertex.
     */
    public BufferBuilder setColor(int r, int g, int b, int a) {
        vertices.add(new MeshData.Vertex(position, a << 24 | r << 16 | g << 8 | b));
        return this;
    }

    public MeshData buildOrThrow() {
        return new MeshData(List.copyOf(vertices));
    }
}
