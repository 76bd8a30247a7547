// Stand-in for blaze3d's MeshData: the vertices built, each a position and an ARGB colour.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.joml.Vector3f;

public record MeshData(List<Vertex> vertices) {
    public record Vertex(Vector3f position, int argb) {
    }
}
