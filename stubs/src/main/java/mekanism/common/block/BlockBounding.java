// Stand-in for Mekanism's bounding block: a part of a multiblock that is not its main block.
package mekanism.common.block;

import mekanism.common.tile.TileEntityBoundingBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class BlockBounding extends Block {
    public static BlockPos getMainBlockPos(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof TileEntityBoundingBlock bounding ? bounding.mainPos : null;
    }
}
