// Stand-in for Mekanism's machine block: its tier (none, Mekanism's or an addon's) and attributes.
package mekanism.common.block.prefab;

import java.util.List;

import mekanism.common.block.attribute.Attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockTile extends Block {
    public final Object tier;
    public final List<Attribute> attributes;

    public BlockTile(Object tier, Attribute... attributes) {
        this.tier = tier;
        this.attributes = List.of(attributes);
    }

    /**
     * What a tier installer does: a clicked machine with the {@code upgradeable} attribute at
     * {@code fromTier} becomes the same machine at {@code toTier}, keeping its block entity, and
     * one installer is taken unless in creative.
     */
    public static InteractionResult upgrade(UseOnContext context, Class<? extends Attribute> upgradeable, Object fromTier, Object toTier) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.block() instanceof BlockTile block) || block.tier != fromTier || Attribute.get(state.getBlockHolder(), upgradeable) == null) {
            return InteractionResult.PASS;
        }
        level.setBlock(pos, new BlockState(new BlockTile(toTier, block.attributes.toArray(Attribute[]::new))), level.getBlockEntity(pos));
        if (!context.getPlayer().isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
