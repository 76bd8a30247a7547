// Stand-in for Mekanism's block registry: the bounding block that fills out multiblocks.
package mekanism.common.registries;

import mekanism.common.block.BlockBounding;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;

public class MekanismBlocks {
    public static final Holder<Block> BOUNDING_BLOCK = Holder.direct(new BlockBounding());
}
