// Stand-in for Mekanism's block Attribute: what a machine block carries, and the lookups on it.
package mekanism.common.block.attribute;

import mekanism.api.tier.BaseTier;
import mekanism.common.block.prefab.BlockTile;

import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;

public interface Attribute {
    static <T extends Attribute> T get(Holder<Block> block, Class<T> type) {
        if (block.value() instanceof BlockTile tile) {
            for (Attribute attribute : tile.attributes) {
                if (type.isInstance(attribute)) return type.cast(attribute);
            }
        }
        return null;
    }

    static BaseTier getBaseTier(Holder<Block> block) {
        return block.value() instanceof BlockTile tile && tile.tier instanceof BaseTier tier ? tier : null;
    }
}
