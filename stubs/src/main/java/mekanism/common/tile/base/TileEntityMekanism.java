// Stand-in for Mekanism's machine block entity: it takes upgrades and can be tier-upgraded.
package mekanism.common.tile.base;

import java.util.Set;

import mekanism.api.Upgrade;
import mekanism.common.tile.component.TileComponentUpgrade;
import mekanism.common.tile.interfaces.ITierUpgradable;
import mekanism.common.tile.interfaces.IUpgradeTile;

import net.minecraft.world.level.block.entity.BlockEntity;

public class TileEntityMekanism extends BlockEntity implements IUpgradeTile, ITierUpgradable {
    private final TileComponentUpgrade component;

    public TileEntityMekanism(Upgrade... supported) {
        // Always built here, while Mekanism leaves it null for machines without upgrade support.
        component = new TileComponentUpgrade(Set.of(supported));
    }

    @Override
    public TileComponentUpgrade getComponent() {
        return component;
    }
}
