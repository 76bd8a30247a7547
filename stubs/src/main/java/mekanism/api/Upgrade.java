// Stand-in for Mekanism's Upgrade: kinds of upgrade, with colour and the most a machine holds.
package mekanism.api;

import java.util.Locale;

import mekanism.api.text.EnumColor;

public enum Upgrade {
    SPEED(EnumColor.RED, 8), ENERGY(EnumColor.DARK_GREEN, 8);

    private final EnumColor color;
    private final int max;

    Upgrade(EnumColor color, int max) {
        this.color = color;
        this.max = max;
    }

    public String getTranslationKey() {
        return "upgrade.mekanism." + name().toLowerCase(Locale.ROOT);
    }

    public EnumColor getColor() {
        return color;
    }

    public int getMax() {
        return max;
    }
}
