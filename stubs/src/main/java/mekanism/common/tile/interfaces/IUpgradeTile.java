// Stand-in for Mekanism's IUpgradeTile: a block entity that takes upgrades.
package mekanism.common.tile.interfaces;

import mekanism.common.tile.component.TileComponentUpgrade;

public interface IUpgradeTile {
    TileComponentUpgrade getComponent();
}
