// Stand-in for Mekanism's ITierUpgradable: a machine a tier installer can upgrade.
package mekanism.common.tile.interfaces;

public interface ITierUpgradable {
}
