// Stand-in for Mekanism's tier installer: it upgrades a machine from one base tier to the next.
package mekanism.common.item;

import java.util.Locale;

import mekanism.api.tier.BaseTier;
import mekanism.common.block.attribute.AttributeUpgradeable;
import mekanism.common.block.prefab.BlockTile;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class ItemTierInstaller extends Item {
    private final BaseTier fromTier;
    private final BaseTier toTier;

    public ItemTierInstaller(BaseTier fromTier, BaseTier toTier) {
        super(toTier.name().toLowerCase(Locale.ROOT) + "_tier_installer");
        this.fromTier = fromTier;
        this.toTier = toTier;
    }

    public BaseTier getFromTier() {
        return fromTier;
    }

    public BaseTier getToTier() {
        return toTier;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Mekanism's installer moves the machine's data into a new block entity, while this stub
        // keeps the old one.
        return BlockTile.upgrade(context, AttributeUpgradeable.class, fromTier, toTier);
    }
}
