// Stand-in for Mekanism's EnumColor: the colours of upgrades and tiers.
package mekanism.api.text;

public enum EnumColor {
    RED(255, 56, 56), DARK_GREEN(0, 170, 0), BRIGHT_GREEN(85, 255, 85), AQUA(85, 255, 255), PURPLE(170, 0, 170);

    private final int[] rgb;

    EnumColor(int... rgb) {
        this.rgb = rgb;
    }

    public int[] getRgbCode() {
        return rgb.clone();
    }

    public int getPackedColor() {
        return rgb[0] << 16 | rgb[1] << 8 | rgb[2];
    }
}
