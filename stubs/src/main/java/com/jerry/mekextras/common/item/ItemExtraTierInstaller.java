// Stand-in for MekanismExtras' tier installer: used on an upgradeable machine at its from-tier, it
// makes that machine its to-tier.
package com.jerry.mekextras.common.item;

import com.jerry.mekextras.api.tier.AdvancedTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttribute;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;

import java.util.Locale;

import mekanism.common.block.attribute.Attribute;
import mekanism.common.block.prefab.BlockTile;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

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
        Holder<Block> block = context.getLevel().getBlockState(context.getClickedPos()).getBlockHolder();
        if (Attribute.get(block, ExtraAttributeUpgradeable.class) == null || ExtraAttribute.getAdvancedTier(block) != fromTier) {
            return InteractionResult.PASS;
        }
        return BlockTile.upgrade(context, toTier);
    }
}
