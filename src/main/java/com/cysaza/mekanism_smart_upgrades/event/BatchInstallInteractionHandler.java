/*
 * Takes over main-hand right-clicks made with a Mekanism upgrade or tier installer. A click on a
 * bounding block is redirected to the machine's main block. The start machine is checked first,
 * and the normal interaction is cancelled on both sides only if that check passes. The server then
 * works on the start machine alone, or, while sneaking, on every connected machine found by a
 * breadth-first search. Upgrades go straight into each machine's upgrade component, and the stack
 * shrinks by the amount each one accepts. Installers are replayed through the item's own useOn for
 * each target. A sound and an action-bar summary report the result.
 */
package com.cysaza.mekanism_smart_upgrades.event;

import com.cysaza.mekanism_smart_upgrades.MekanismSmartUpgrades;
import com.cysaza.mekanism_smart_upgrades.compat.MekExtrasCompat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import mekanism.api.Upgrade;
import mekanism.api.tier.BaseTier;
import mekanism.common.block.BlockBounding;
import mekanism.common.block.attribute.Attribute;
import mekanism.common.block.attribute.AttributeUpgradeable;
import mekanism.common.item.ItemTierInstaller;
import mekanism.common.item.interfaces.IUpgradeItem;
import mekanism.common.registries.MekanismBlocks;
import mekanism.common.tile.component.TileComponentUpgrade;
import mekanism.common.tile.interfaces.ITierUpgradable;
import mekanism.common.tile.interfaces.IUpgradeTile;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = MekanismSmartUpgrades.MODID)
public class BatchInstallInteractionHandler {

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // 1. 基础校验：仅处理主手，且手持物品
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        
        Player player = event.getEntity();
        ItemStack heldItem = player.getItemInHand(event.getHand());
        if (heldItem.isEmpty()) return;

        boolean isUpgrade = heldItem.getItem() instanceof IUpgradeItem;
        boolean isMekInstaller = heldItem.getItem() instanceof ItemTierInstaller;
        boolean isAddonInstaller = MekExtrasCompat.isInstaller(heldItem);
        // 判断是否为等级升级器
        boolean isInstaller = isMekInstaller || isAddonInstaller;
        // Items that are neither kind leave the event untouched.
        if (!isUpgrade && !isInstaller) return;

        Level level = event.getLevel();

        // 2. 获取目标坐标并回溯 (确保落点在机器主体)
        BlockPos startPos = event.getPos();
        BlockState startState = level.getBlockState(startPos);
        // Bounding blocks fill the extra space of multi-block machines. Moving to the main block
        // makes the later block-entity lookup find the machine itself.
        if (startState.is(MekanismBlocks.BOUNDING_BLOCK)) {
            BlockPos mainPos = BlockBounding.getMainBlockPos(level, startPos);
            if (mainPos != null) startPos = mainPos;
        }

        // 3. 预计算类型与名字 (用于提示文案)
        Upgrade upgradeType = isUpgrade ? ((IUpgradeItem) heldItem.getItem()).getUpgradeType(heldItem) : null;
        Component itemName;
        
        if (isUpgrade) {
            // 普通升级使用 translatable
            itemName = Component.translatable(upgradeType.getTranslationKey())
                    .withColor(upgradeType.getColor().getPackedColor());
        } else {
            // 等级升级使用物品本身的 Hover Name
            if (isMekInstaller) {
                ItemTierInstaller installer = (ItemTierInstaller) heldItem.getItem();
                // Mekanism 自带的升级装置：使用目标等级的颜色
                itemName = heldItem.getHoverName().copy().withColor(installer.getToTier().getPackedColor());
            } else {
                // 外部进阶等级升级装置：通过兼容层获取颜色
                int[] rgb = MekExtrasCompat.getColor(heldItem);
                // Packs the three 0–255 channels as 0xRRGGBB. For example, {255, 128, 0} becomes
                // 16711680 + 32768 + 0 = 16744448 (0xFF8000).
                int color = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
                itemName = heldItem.getHoverName().copy().withColor(color);
            }
        }

        // 4. 初步验证起始方块合法性 (不消耗资源快速 Fail)
        if (isUpgrade) {
            BlockEntity startBE = level.getBlockEntity(startPos);
            if (!(startBE instanceof IUpgradeTile startUpgradeTile)) return;
            if (!startUpgradeTile.getComponent().supports(upgradeType)) return;
        } else {
            if (!isValidForTierInstaller(level, startPos, heldItem)) return;
        }

        // 5. 取消原版交互，拦截后续流程
        event.setCanceled(true);
        // Cancelling with SUCCESS on both sides stops the block's own use handling and the item's
        // default use. Only the server goes on to change anything.
        event.setCancellationResult(InteractionResult.SUCCESS);
        
        if (level.isClientSide) return;

        // 6. 开始核心执行流程
        boolean isBatch = player.isShiftKeyDown();
        List<BlockPos> targets = new ArrayList<>();
        
        if (isBatch) {
            // Sneaking switches to batch mode. The list holds main-block positions in discovery
            // order, starting from the clicked machine.
            targets = findConnectedMachines(level, startPos, heldItem, upgradeType);
        } else {
            targets.add(startPos);
        }

        int successMachines = 0;
        // Saved so the number consumed can be reported after the loop, whichever install path ran.
        int initialHeldCount = heldItem.getCount();

        // 遍历目标
        for (BlockPos targetPos : targets) {
            // 如果物品耗尽，拦截后续
            if (heldItem.isEmpty()) break;

            if (isUpgrade) {
                BlockEntity be = level.getBlockEntity(targetPos);
                if (be instanceof IUpgradeTile upgradeTile) {
                    TileComponentUpgrade component = upgradeTile.getComponent();
                    if (component.supports(upgradeType)) {
                        // 直接调用升级组件的方法批量安装升级
                        int added = component.addUpgrades(upgradeType, heldItem.getCount());
                        if (added > 0) {
                            // 非创造模式才减少物品数量
                            if (!player.isCreative()) {
                                heldItem.shrink(added);
                            }
                            successMachines++;
                        }
                    }
                }
            } else {
                // 等级升级器：调用物品自身的 useOn 逻辑
                BlockHitResult hitResult = new BlockHitResult(
                        Vec3.atCenterOf(targetPos),
                        event.getFace(),
                        targetPos,
                        false
                );
                UseOnContext context = new UseOnContext(player, event.getHand(), hitResult);
                
                InteractionResult result = heldItem.getItem().useOn(context);
                // Only results that consume the action count as a machine upgraded.
                if (result.consumesAction()) {
                    successMachines++;
                }
            }
        }

        // Creative always reports 0. Otherwise the count is the stack's total drop across all
        // targets.
        int consumedCount = player.isCreative() ? 0 : (initialHeldCount - heldItem.getCount());

        // 7. 结果反馈
        if (successMachines > 0) {
            // 成功则播放一次音效 & 发送成功的 Summary 消息
            level.playSound(null, startPos, SoundEvents.ARMOR_EQUIP_GOLD.value(), SoundSource.BLOCKS, 1.0f, 1.0f);
            
            Component numMachines = Component.literal(String.valueOf(successMachines)).withStyle(ChatFormatting.AQUA);
            Component numConsumed = Component.literal(String.valueOf(consumedCount)).withStyle(ChatFormatting.AQUA);
            
            // The true argument shows the message on the action bar rather than in chat.
            player.displayClientMessage(
                    Component.translatable("message.mekanism_smart_upgrades.batch_install.success",
                            numMachines, itemName, numConsumed),
                    true
            );
        } else {
            // 全部失败则播放铜灯关闭音效(比较低沉)，并警告没机器
            level.playSound(null, startPos, SoundEvents.COPPER_BULB_TURN_OFF, SoundSource.BLOCKS, 1.0f, 1.5f);
            
            player.displayClientMessage(
                    Component.translatable("message.mekanism_smart_upgrades.batch_install.fail"),
                    true
            );
        }
    }

    /**
     * 基于 BFS 搜索相邻的连通机器
     */
    private static List<BlockPos> findConnectedMachines(Level level, BlockPos startPos, ItemStack heldItem, Upgrade upgradeType) {
        // Breadth-first search over individual block positions. Several positions can map to the
        // same machine, and validBases collapses them into one entry.
        Queue<BlockPos> queue = new ArrayDeque<>(128);
        Set<BlockPos> visitedParts = new HashSet<>();
        Set<BlockPos> validBases = new LinkedHashSet<>(); // LinkedHashSet 保证输出顺序稳定
        
        queue.add(startPos);
        // Marking the start as visited before the loop keeps neighbours from enqueuing it again.
        visitedParts.add(startPos);

        // Reach is measured as Manhattan distance from the start. A neighbour offset by (10, 5, 2)
        // has distance 17 and is never enqueued.
        int maxRadius = 16;
        int maxTargets = 1000; // 最大批量处理机器数量限制
        boolean isUpgrade = upgradeType != null;

        // The search stops when the queue empties or 1000 distinct machines have been collected,
        // whichever comes first.
        while (!queue.isEmpty() && validBases.size() < maxTargets) {
            BlockPos currentPart = queue.poll();
            
            // 将当前搜寻到的多方块碎片，映射到它的主方块坐标上
            BlockPos currentBase = currentPart;
            BlockState currentState = level.getBlockState(currentPart);
            if (currentState.is(MekanismBlocks.BOUNDING_BLOCK)) {
                BlockPos mainPos = BlockBounding.getMainBlockPos(level, currentPart);
                // If no main block is found, the part's own position is used for the checks below.
                if (mainPos != null) currentBase = mainPos;
            }

            // 判断该方块是否需要安装升级（满足条件才算作有效目标）
            boolean isValid = false;
            if (isUpgrade) {
                BlockEntity baseBE = level.getBlockEntity(currentBase);
                if (baseBE instanceof IUpgradeTile upgradeTile) {
                    // In upgrade mode, a machine is a target only if it supports the upgrade and
                    // still has room below that upgrade's maximum.
                    if (upgradeTile.getComponent().supports(upgradeType) && 
                        upgradeTile.getComponent().getUpgrades(upgradeType) < upgradeType.getMax()) {
                        isValid = true;
                    }
                }
            } else {
                isValid = isValidForTierInstaller(level, currentBase, heldItem);
            }

            // 无论该机器是否已满，依然要穿透扩散去寻找外侧的下一梯队相邻机器
            BlockEntity baseBE = level.getBlockEntity(currentBase);
            // Spreading depends only on the kind of block entity, not on validity. Full machines,
            // or machines at the wrong tier, still pass the search on to their neighbours, while
            // any other block stops it. Machines therefore have to touch to be reached.
            boolean canPropagate = (isUpgrade && baseBE instanceof IUpgradeTile) || 
                                   (!isUpgrade && baseBE instanceof ITierUpgradable);
            
            if (canPropagate) {
                if (isValid) {
                    // Because this is a set, a machine reached through several of its bounding
                    // positions appears only once.
                    validBases.add(currentBase);
                }
                
                // 继续扩散，探测碎屑相邻的六个方位
                for (Direction dir : Direction.values()) {
                    // Spreading starts from the part's own position, not from the main block, so
                    // every block of a multi-block machine links to its neighbours.
                    BlockPos neighbor = currentPart.relative(dir);
                    // add returns false for positions already seen, so each position is enqueued
                    // at most once.
                    if (startPos.distManhattan(neighbor) <= maxRadius && visitedParts.add(neighbor)) {
                        queue.add(neighbor);
                    }
                }
            }
        }

        return new ArrayList<>(validBases);
    }

    /**
     * 复刻 ItemTierInstaller 的前置判定：检查该方块能否被手持的升级装置升级
     */
    private static boolean isValidForTierInstaller(Level level, BlockPos pos, ItemStack installerStack) {
        BlockEntity be = level.getBlockEntity(pos);
        // A block entity that is not tier-upgradable is rejected before either installer is looked
        // at.
        if (!(be instanceof ITierUpgradable)) return false;
        
        if (installerStack.getItem() instanceof ItemTierInstaller mekInstaller) {
            BlockState state = level.getBlockState(pos);
            Holder<Block> block = state.getBlockHolder();
            AttributeUpgradeable upgradeableBlock = Attribute.get(block, AttributeUpgradeable.class);
            if (upgradeableBlock != null) {
                BaseTier baseTier = Attribute.getBaseTier(block);
                // Valid only when the block's base tier is the installer's from-tier and not
                // already its to-tier.
                return baseTier == mekInstaller.getFromTier() && baseTier != mekInstaller.getToTier();
            }
            // A block without the upgradeable attribute cannot take a Mekanism installer.
            return false;
        }
        
        // 如果是来自外部 (MekanismExtras 等额外进阶等级升级)
        if (MekExtrasCompat.isInstaller(installerStack)) {
            // The compat layer returns false when the extra mod is absent, so this path then
            // rejects the block.
            return MekExtrasCompat.isValid(level, pos, installerStack);
        }
        
        return false;
    }
}
