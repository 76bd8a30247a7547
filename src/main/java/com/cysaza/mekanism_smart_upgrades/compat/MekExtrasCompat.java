/*
 * Decides whether a held item is a tier installer from the optional mekanism_extras mod, whether
 * it can upgrade the block at a position, and what colour its target tier has. Each public method
 * first checks IS_LOADED and only then calls the private nested class, which is the only code here
 * that names that mod's types. When the mod is absent, the answers are false, false and white.
 * Callers need no checks of their own.
 */
package com.cysaza.mekanism_smart_upgrades.compat;

import com.jerry.mekextras.api.tier.AdvancedTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttribute;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;
import com.jerry.mekextras.common.item.ItemExtraTierInstaller;

import mekanism.common.block.attribute.Attribute;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;

public class MekExtrasCompat {

    /**
     * Read once, when the class is initialised. Every public method short-circuits on it.
     */
    public static final boolean IS_LOADED = ModList.get().isLoaded("mekanism_extras");

    /**
     * 判断物品是否为 MekanismExtras 的等级提升器（ItemExtraTierInstaller）
     * 如果未加载 MekanismExtras，直接返回 false
     */
    public static boolean isInstaller(ItemStack stack) {
        return IS_LOADED && Internal.isInstaller(stack);
    }

    /**
     * 判断该方块是否可以被安装进阶等级升级
     */
    public static boolean isValid(Level level, BlockPos pos, ItemStack stack) {
        return IS_LOADED && Internal.isValid(level, pos, stack);
    }

    /**
     * 获取进阶等级升级的 RGB 颜色
     */
    public static int[] getColor(ItemStack stack) {
        // White, {255, 255, 255}, is the fallback colour when the mod is absent, so callers always
        // get three channels.
        return IS_LOADED ? Internal.getColor(stack) : new int[]{255, 255, 255};
    }

    /**
     * 内部类：包含直接引用 MekanismExtras 的代码
     */
    private static class Internal {

        static boolean isInstaller(ItemStack stack) {
            return stack.getItem() instanceof ItemExtraTierInstaller;
        }

        static boolean isValid(Level level, BlockPos pos, ItemStack stack) {
            if (stack.getItem() instanceof ItemExtraTierInstaller installer) {
                BlockState state = level.getBlockState(pos);
                
                ExtraAttributeUpgradeable upgradeableBlock =
                    Attribute.get(state.getBlockHolder(), ExtraAttributeUpgradeable.class);
                
                if (upgradeableBlock != null) {
                    AdvancedTier advancedTier = ExtraAttribute.getAdvancedTier(state.getBlockHolder());
                    // Valid only if the block's current advanced tier equals the installer's
                    // from-tier and is not already its to-tier, so a block that is already
                    // upgraded is rejected.
                    return advancedTier == installer.getFromTier() && advancedTier != installer.getToTier();
                }
            }
            return false;
        }

        static int[] getColor(ItemStack stack) {
            if (stack.getItem() instanceof ItemExtraTierInstaller installer) {
                // Returns the target tier's colour as separate channels. The caller packs them
                // into one RGB int.
                return installer.getToTier().getRgbCode();
            }
            // An item that is not an installer also gets white, which matches the fallback used
            // when the mod is absent.
            return new int[]{255, 255, 255};
        }
    }
}
