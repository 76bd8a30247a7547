// Stand-in for Minecraft's ChatFormatting: the text colour that the mod styles numbers with.
package net.minecraft;

public enum ChatFormatting {
    AQUA(0x55FFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public Integer getColor() {
        return color;
    }
}
