// Stand-in for Mekanism's tier installer: used on an upgradeable machine at its from-tier, it makes
// that machine its to-tier.
package mekanism.common.item;

import java.util.Locale;

import mekanism.api.tier.BaseTier;
import mekanism.common.block.attribute.Attribute;
import mekanism.common.block.attribute.AttributeUpgradeable;
import mekanism.common.block.prefab.BlockTile;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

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
        Holder<Block> block = context.getLevel().getBlockState(context.getClickedPos()).getBlockHolder();
        if (Attribute.get(block, AttributeUpgradeable.class) == null || Attribute.getBaseTier(block) != fromTier) {
            return InteractionResult.PASS;
        }
        return BlockTile.upgrade(context, toTier);
    }
}
