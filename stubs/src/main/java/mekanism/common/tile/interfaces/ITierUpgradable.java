// Stand-in for Mekanism's ITierUpgradable: a block entity whose machine a tier installer can upgrade.
package mekanism.common.tile.interfaces;

public interface ITierUpgradable {
}
