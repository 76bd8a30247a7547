// Stand-in for blaze3d's DefaultVertexFormat: the position-and-colour format.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat();
}
