// Stand-in for Mekanism's BaseTier: the machine tiers and their colours.
package mekanism.api.tier;

import mekanism.api.text.EnumColor;

public enum BaseTier {
    BASIC(EnumColor.BRIGHT_GREEN), ADVANCED(EnumColor.RED), ELITE(EnumColor.AQUA), ULTIMATE(EnumColor.PURPLE);

    private final EnumColor color;

    BaseTier(EnumColor color) {
        this.color = color;
    }

    public int[] getRgbCode() {
        return color.getRgbCode();
    }

    public int getPackedColor() {
        return color.getPackedColor();
    }
}
