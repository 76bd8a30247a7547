// Stand-in for Minecraft's GameRenderer: there are no shaders here, so the position-colour shader is null.
package net.minecraft.client.renderer;

public class GameRenderer {
    public static Object getPositionColorShader() {
        return null;
    }
}
