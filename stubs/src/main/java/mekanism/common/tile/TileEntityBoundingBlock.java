// Stand-in for Mekanism's bounding block entity: where the multiblock's main block is.
package mekanism.common.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TileEntityBoundingBlock extends BlockEntity {
    public final BlockPos mainPos;

    public TileEntityBoundingBlock(BlockPos mainPos) {
        this.mainPos = mainPos;
    }
}
