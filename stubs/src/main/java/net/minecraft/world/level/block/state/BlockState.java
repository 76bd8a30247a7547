// Stand-in for Minecraft's BlockState: the block placed at a position.
package net.minecraft.world.level.block.state;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public Holder<Block> getBlockHolder() {
        return Holder.direct(block);
    }

    public boolean is(Holder<Block> holder) {
        return block == holder.value();
    }
}
