// Stand-in for MekanismExtras' AdvancedTier: the tiers above Mekanism's, and their colours.
package com.jerry.mekextras.api.tier;

public enum AdvancedTier {
    ABSOLUTE(95, 255, 184), SUPREME(255, 128, 106), COSMIC(75, 248, 255), INFINITE(247, 135, 255);

    private final int[] rgb;

    AdvancedTier(int... rgb) {
        this.rgb = rgb;
    }

    public int[] getRgbCode() {
        return rgb.clone();
    }
}
