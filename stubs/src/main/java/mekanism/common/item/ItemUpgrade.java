// Stand-in for Mekanism's upgrade item: one kind of upgrade.
package mekanism.common.item;

import java.util.Locale;

import mekanism.api.Upgrade;
import mekanism.common.item.interfaces.IUpgradeItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemUpgrade extends Item implements IUpgradeItem {
    private final Upgrade upgrade;

    public ItemUpgrade(Upgrade upgrade) {
        super(upgrade.name().toLowerCase(Locale.ROOT) + "_upgrade");
        this.upgrade = upgrade;
    }

    @Override
    public Upgrade getUpgradeType(ItemStack stack) {
        return upgrade;
    }
}
