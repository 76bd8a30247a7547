// Stand-in for MekanismExtras' attribute lookups: the advanced tier of a machine block.
package com.jerry.mekextras.common.block.attribute;

import com.jerry.mekextras.api.tier.AdvancedTier;

import mekanism.common.block.prefab.BlockTile;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;

public class ExtraAttribute {
    public static AdvancedTier getAdvancedTier(Holder<Block> block) {
        return block.value() instanceof BlockTile tile && tile.tier instanceof AdvancedTier tier ? tier : null;
    }
}
