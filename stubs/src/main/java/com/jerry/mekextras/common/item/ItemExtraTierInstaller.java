// Stand-in for MekanismExtras' tier installer: it upgrades a machine from one advanced tier to the next.
package com.jerry.mekextras.common.item;

import com.jerry.mekextras.api.tier.AdvancedTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;

import java.util.Locale;

import mekanism.common.block.prefab.BlockTile;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class ItemExtraTierInstaller extends Item {
    private final AdvancedTier fromTier;
    private final AdvancedTier toTier;

    public ItemExtraTierInstaller(AdvancedTier fromTier, AdvancedTier toTier) {
        super(toTier.name().toLowerCase(Locale.ROOT) + "_tier_installer");
        this.fromTier = fromTier;
        this.toTier = toTier;
    }

    public AdvancedTier getFromTier() {
        return fromTier;
    }

    public AdvancedTier getToTier() {
        return toTier;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return BlockTile.upgrade(context, ExtraAttributeUpgradeable.class, fromTier, toTier);
    }
}
