// Stand-in for Minecraft's InteractionResult: whether a use took effect.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, PASS;

    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
