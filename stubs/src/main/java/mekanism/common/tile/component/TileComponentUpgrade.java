// Stand-in for Mekanism's upgrade component: the upgrades a machine supports and holds.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import mekanism.api.Upgrade;

public class TileComponentUpgrade {
    private final Set<Upgrade> supported;
    private final Map<Upgrade, Integer> upgrades = new EnumMap<>(Upgrade.class);

    public TileComponentUpgrade(Set<Upgrade> supported) {
        this.supported = supported;
    }

    public boolean supports(Upgrade upgrade) {
        return supported.contains(upgrade);
    }

    public int getUpgrades(Upgrade upgrade) {
        return upgrades.getOrDefault(upgrade, 0);
    }

    public int addUpgrades(Upgrade upgrade, int maxAvailable) {
        int added = supports(upgrade) ? Math.min(maxAvailable, upgrade.getMax() - getUpgrades(upgrade)) : 0;
        // Only the count changes here, while Mekanism also has the machine recalculate its upgrade
        // effects.
        if (added > 0) upgrades.put(upgrade, getUpgrades(upgrade) + added);
        return added;
    }
}
