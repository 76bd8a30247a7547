/*
 * Client-side highlight that outlines, in the held item's colour, the Mekanism machines that an
 * upgrade or tier installer in either hand would apply to. On each frame at the after-particles
 * stage, onRenderLevelStage finds the looked-at block and redirects bounding blocks to their main
 * block. It rebuilds the cached box list through updateCache when the target changes, when the
 * sneak state flips or after 250 ms, then draws the cached boxes within 64 blocks. Without
 * sneaking only the looked-at machine is tested; while sneaking, a flood fill over connected
 * machines collects valid ones within fixed limits. Boxes become twelve thin cuboid bars through
 * drawBoxOutline, drawEdge and vertex, all in one quad buffer.
 */
package com.cysaza.mekanism_smart_upgrades.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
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
import mekanism.common.tile.interfaces.ITierUpgradable;
import mekanism.common.tile.interfaces.IUpgradeTile;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = MekanismSmartUpgrades.MODID, value = Dist.CLIENT)
public class BatchInstallHighlightRenderer{
    /**
     * World-space minimum corner and size of one outline, plus the position used for the camera
     * distance check.
     */
    private static class RenderBox{
        final float x,y,z,w,h,d;
        final BlockPos centerPos;
        RenderBox(BlockPos basePos, float w, float h, float d){
            this.x=basePos.getX();this.y=basePos.getY();this.z=basePos.getZ();
            this.w=w;this.h=h;this.d=d;
            // With the only size used here (h = 1.0f), h/2 is 0.5 and the int cast gives 0, so
            // centerPos equals basePos.
            this.centerPos=basePos.above((int)(h/2));
        }
    }

    /**
     * Target the cache was built for; null means there is no valid cache, which forces a rebuild
     * on the next qualifying frame.
     */
    private static BlockPos cachedSeedPos=null;
    private static final List<RenderBox>cachedBoxes=new ArrayList<>();
    /**
     * Millisecond time of the last rebuild, which is compared against a 250 ms limit so the
     * highlight follows world changes even when the target stays the same.
     */
    private static long lastCacheTime=0;
    /**
     * Sneak state at the last rebuild; a change switches between single and batch mode, so it
     * forces a rebuild.
     */
    private static boolean wasShiftDown=false;


    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event){
        // The event fires once per stage, so drawing only at AFTER_PARTICLES keeps it to one pass
        // per frame.
        if(event.getStage()!= RenderLevelStageEvent.Stage.AFTER_PARTICLES)return;
        
        Minecraft mc=Minecraft.getInstance();
        LocalPlayer player=mc.player;
        ClientLevel level=mc.level;
        if(player==null||level==null)return;


        ItemStack heldItem=player.getItemInHand(InteractionHand.MAIN_HAND);
        boolean isUpgrade=heldItem.getItem()instanceof IUpgradeItem;
        boolean isMekInstaller=heldItem.getItem()instanceof ItemTierInstaller;
        boolean isAddonInstaller=MekExtrasCompat.isInstaller(heldItem);
        boolean isInstaller=isMekInstaller||isAddonInstaller;
        
        // The main hand wins; the off hand is checked only when the main hand holds neither kind
        // of item, so heldItem and the flags always describe the same stack afterwards.
        if(!isUpgrade&&!isInstaller){
            heldItem=player.getItemInHand(InteractionHand.OFF_HAND);
            isUpgrade=heldItem.getItem()instanceof IUpgradeItem;
            isMekInstaller=heldItem.getItem()instanceof ItemTierInstaller;
            isAddonInstaller=MekExtrasCompat.isInstaller(heldItem);
            isInstaller=isMekInstaller||isAddonInstaller;
            if(!isUpgrade&&!isInstaller){
                clearCache();return;
            }
        }

        HitResult hit=mc.hitResult;
        if(hit==null||hit.getType()!= HitResult.Type.BLOCK){
            clearCache();return;
        }
        
        BlockPos hitPos=((BlockHitResult)hit).getBlockPos();
        BlockState hitState=level.getBlockState(hitPos);
        
        // Looking at any part of a multiblock highlights its main block, so the cache seed is the
        // same whichever part is hit.
        if(hitState.is(MekanismBlocks.BOUNDING_BLOCK)){
            BlockPos mainPos=BlockBounding.getMainBlockPos(level,hitPos);
            if(mainPos!=null) hitPos=mainPos;
        }

        boolean isShiftDown=player.isShiftKeyDown();
        long currentTime=Util.getMillis();
        
        // A rebuild happens on a new target, a sneak toggle or a stale cache. For example, if the
        // last rebuild was at 1000 ms, one happens again at 1251 ms while looking at the same
        // machine.
        if(cachedSeedPos==null||!cachedSeedPos.equals(hitPos)||isShiftDown!=wasShiftDown||
                (currentTime-lastCacheTime)>250){
            cachedSeedPos=hitPos;
            wasShiftDown=isShiftDown;
            lastCacheTime=currentTime;
            updateCache(level,hitPos,heldItem,isShiftDown,isUpgrade);
        }
        // An empty list means nothing is valid, so no GL state is changed and no buffer is
        // started.
        if(cachedBoxes.isEmpty())return;



        PoseStack poseStack=event.getPoseStack();
        Camera camera=event.getCamera();
        var camPos=camera.getPosition();
        poseStack.pushPose();
        // Shifting by the negative camera position lets vertices be given in raw world
        // coordinates.
        poseStack.translate(-camPos.x,-camPos.y,-camPos.z);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With the depth test and depth writes off, outlines show through other blocks and don't
        // hide anything drawn later.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator tesselator=Tesselator.getInstance();
        // QUADS mode turns each run of four vertices into one quad, which is what drawEdge emits.
        BufferBuilder buffer=tesselator.begin(VertexFormat.Mode.QUADS,DefaultVertexFormat.POSITION_COLOR);
        Matrix4f pose=poseStack.last().pose();

        // The colour follows the item: the upgrade type's colour, the target tier's colour for a
        // Mekanism installer, otherwise whatever MekExtrasCompat returns for the stack.
        int[]rgb;
        if(isUpgrade){
            rgb=((IUpgradeItem)heldItem.getItem()).getUpgradeType(heldItem).getColor().getRgbCode();
        }else if(isMekInstaller){
            rgb=((ItemTierInstaller)heldItem.getItem()).getToTier().getRgbCode();
        }else{
            rgb=MekExtrasCompat.getColor(heldItem);
        }

        // Alpha 200 out of 255 keeps the outline slightly see-through under the default blend
        // function.
        int r=rgb[0],g=rgb[1],b=rgb[2],a=200;
        // Each box grows by 0.04 on every side, and each edge is a bar 0.05 thick. For a block at
        // x=10, the outline spans x 9.96 to 11.04.
        float inflate=0.04f,thick=0.05f;
        for(RenderBox box:cachedBoxes){
            // closerToCenterThan measures from the block centre (pos + 0.5) and needs a distance
            // strictly below 64, so far boxes in a big batch are skipped.
            if(box.centerPos.closerToCenterThan(camPos,64.0)){
                drawBoxOutline(buffer,pose,box.x,box.y,box.z,box.w,box.h,box.d,inflate,thick,r,g,b,a);
            }
        }

        // All boxes go up in a single draw call, after which the render state is restored in
        // reverse order of setup.
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        poseStack.popPose();
    }

    /**
     * Clearing the seed as well as the boxes makes the next frame with a valid target rebuild at
     * once instead of waiting for the timer.
     */
    private static void clearCache(){
        cachedBoxes.clear();
        cachedSeedPos=null;
    }

    /**
     * Fills cachedBoxes with a unit box per machine that the held item could go into. The
     * LinkedHashSet drops duplicates when several parts of one multiblock resolve to the same main
     * block, and it keeps discovery order.
     */
    private static void updateCache(Level level,BlockPos startPos,ItemStack testItem,boolean isBatch,boolean isUpgrade){
        cachedBoxes.clear();
        
        Upgrade upgradeType=isUpgrade?((IUpgradeItem)testItem.getItem()).getUpgradeType(testItem):null;
        Set<BlockPos>validBases=new LinkedHashSet<>();

        // In single mode an upgrade only needs to be supported, while batch mode also requires the
        // installed count to be below the type's maximum.
        if(!isBatch){
            if(isUpgrade){
                BlockEntity startBE=level.getBlockEntity(startPos);
                if(startBE instanceof IUpgradeTile upgradeTile&&upgradeTile.getComponent().supports(upgradeType)){
                    validBases.add(startPos);
                }
            }else{
                if(isValidForTierInstaller(level,startPos,testItem)){
                    validBases.add(startPos);
                }
            }
        }
        else{
            // Batch mode is a breadth-first flood fill over block positions, starting at the seed;
            // visitedParts ensures that each position is queued at most once.
            Queue<BlockPos>queue=new ArrayDeque<>(128);
            Set<BlockPos>visitedParts=new HashSet<>();
            
            queue.add(startPos);visitedParts.add(startPos);
            
            // The search stops once 1000 targets are found, and it never queues a position more
            // than 16 steps (Manhattan distance) from the seed. For example, an offset of (10, 6,
            // 0) has distance 16 and is included, while (10, 7, 0) has distance 17 and is not.
            int maxRadius=16,maxTargets=1000;
            while(!queue.isEmpty()&&validBases.size()<maxTargets){
                BlockPos currentPart=queue.poll();
                BlockPos currentBase=currentPart;
                BlockState currentState=level.getBlockState(currentPart);
                if(currentState.is(MekanismBlocks.BOUNDING_BLOCK)){
                    BlockPos mainPos=BlockBounding.getMainBlockPos(level,currentPart);
                    if(mainPos!=null) currentBase=mainPos;
                }

                boolean isValid=false;
                if(isUpgrade){
                    BlockEntity baseBE=level.getBlockEntity(currentBase);
                    if(baseBE instanceof IUpgradeTile upgradeTile){
                        if(upgradeTile.getComponent().supports(upgradeType)&&
                                upgradeTile.getComponent().getUpgrades(upgradeType)<upgradeType.getMax()){
                            isValid=true;
                        }
                    }
                }else{
                    isValid=isValidForTierInstaller(level,currentBase,testItem);
                }

                // Spreading continues only through block entities of the kind the item works on,
                // so the fill follows connected machines. A machine that is already full still
                // passes the search on to its neighbours.
                BlockEntity baseBE=level.getBlockEntity(currentBase);
                boolean canPropagate=(isUpgrade&&baseBE instanceof IUpgradeTile)||(!isUpgrade&&baseBE instanceof ITierUpgradable);

                if(canPropagate){
                    if(isValid)validBases.add(currentBase);
                    for(Direction dir:Direction.values()){
                        // Neighbours come from the part position, not the main block, so the fill
                        // walks across every part of a multiblock it touches.
                        BlockPos neighbor=currentPart.relative(dir);
                        if(startPos.distManhattan(neighbor)<=maxRadius&&visitedParts.add(neighbor)){
                            queue.add(neighbor);
                        }
                    }
                }
            }
        }
        for(BlockPos basePos:validBases){
            cachedBoxes.add(new RenderBox(basePos,1.0f,1.0f,1.0f));
        }
    }

    //tier installer
    private static boolean isValidForTierInstaller(Level level, BlockPos pos, ItemStack installerStack){
        // A target must be tier-upgradable. For the Mekanism installer, the block must also carry
        // AttributeUpgradeable and its base tier must equal the installer's from tier and differ
        // from its to tier; other installers are judged by MekExtrasCompat.
        BlockEntity be=level.getBlockEntity(pos);
        if(!(be instanceof ITierUpgradable))return false;
        if(installerStack.getItem() instanceof ItemTierInstaller mekInstaller) {
            BlockState state=level.getBlockState(pos);
            Holder<Block>block=state.getBlockHolder();
            AttributeUpgradeable upgradeableBlock=Attribute.get(block,AttributeUpgradeable.class);
            if(upgradeableBlock!=null){
                BaseTier baseTier=Attribute.getBaseTier(block);
                return baseTier==mekInstaller.getFromTier()&&baseTier!=mekInstaller.getToTier();
            }
            return false;
        }
        else if(MekExtrasCompat.isInstaller(installerStack)){
            return MekExtrasCompat.isValid(level,pos,installerStack);
        }
        return false;
    }

    // 渲染
    private static void drawBoxOutline(BufferBuilder buffer,Matrix4f pose,
                                       float x,float y,float z,float w,float h,float d,
                                       float inf,float t,int r,int g,int b,int a){
        // Draws the twelve edges as bars inset into the inflated box: four along X, four along Z,
        // two on the bottom and two on the top each, then four vertical bars at the corners.
        float minX=x-inf,minY=y-inf,minZ=z-inf;
        float maxX=x+w+inf,maxY=y+h+inf,maxZ=z+d+inf;
        drawEdge(buffer,pose,minX,minY,minZ,maxX,minY+t,minZ+t,r,g,b,a);
        drawEdge(buffer,pose,minX,minY,maxZ-t,maxX,minY+t,maxZ,r,g,b,a);
        drawEdge(buffer,pose,minX,minY,minZ,minX+t,minY+t,maxZ,r,g,b,a);
        drawEdge(buffer,pose,maxX-t,minY,minZ,maxX,minY+t,maxZ,r,g,b,a);
        drawEdge(buffer,pose,minX,maxY-t,minZ,maxX,maxY,minZ+t,r,g,b,a);
        drawEdge(buffer,pose,minX,maxY-t,maxZ-t,maxX,maxY,maxZ,r,g,b,a);
        drawEdge(buffer,pose,minX,maxY-t,minZ,minX+t,maxY,maxZ,r,g,b,a);
        drawEdge(buffer,pose,maxX-t,maxY-t,minZ,maxX,maxY,maxZ,r,g,b,a);
        drawEdge(buffer,pose,minX,minY,minZ,minX+t,maxY,minZ+t,r,g,b,a);
        drawEdge(buffer,pose,maxX-t,minY,minZ,maxX,maxY,minZ+t,r,g,b,a);
        drawEdge(buffer,pose,minX,minY,maxZ-t,minX+t,maxY,maxZ,r,g,b,a);
        drawEdge(buffer,pose,maxX-t,minY,maxZ-t,maxX,maxY,maxZ,r,g,b,a);
    }

    /**
     * Emits one closed cuboid as six quads (24 vertices) in the order bottom, top, min-Z, max-Z,
     * min-X, max-X, so every bar has volume from every viewing angle.
     */
    private static void drawEdge(BufferBuilder buffer,Matrix4f pose,
                                 float minX,float minY,float minZ,float maxX,float maxY,float maxZ,
                                 int r,int g,int b,int a){
        vertex(buffer,pose,minX,minY,minZ,r,g,b,a);vertex(buffer,pose,maxX,minY,minZ,r,g,b,a);
        vertex(buffer,pose,maxX,minY,maxZ,r,g,b,a);vertex(buffer,pose,minX,minY,maxZ,r,g,b,a);
        vertex(buffer,pose,minX,maxY,maxZ,r,g,b,a);vertex(buffer,pose,maxX,maxY,maxZ,r,g,b,a);
        vertex(buffer,pose,maxX,maxY,minZ,r,g,b,a);vertex(buffer,pose,minX,maxY,minZ,r,g,b,a);
        vertex(buffer,pose,minX,maxY,minZ,r,g,b,a);vertex(buffer,pose,maxX,maxY,minZ,r,g,b,a);
        vertex(buffer,pose,maxX,minY,minZ,r,g,b,a);vertex(buffer,pose,minX,minY,minZ,r,g,b,a);
        vertex(buffer,pose,minX,minY,maxZ,r,g,b,a);vertex(buffer,pose,maxX,minY,maxZ,r,g,b,a);
        vertex(buffer,pose,maxX,maxY,maxZ,r,g,b,a);vertex(buffer,pose,minX,maxY,maxZ,r,g,b,a);
        vertex(buffer,pose,minX,minY,maxZ,r,g,b,a);vertex(buffer,pose,minX,maxY,maxZ,r,g,b,a);
        vertex(buffer,pose,minX,maxY,minZ,r,g,b,a);vertex(buffer,pose,minX,minY,minZ,r,g,b,a);
        vertex(buffer,pose,maxX,minY,minZ,r,g,b,a);vertex(buffer,pose,maxX,maxY,minZ,r,g,b,a);
        vertex(buffer,pose,maxX,maxY,maxZ,r,g,b,a);vertex(buffer,pose,maxX,minY,maxZ,r,g,b,a);
    }

    /**
     * Transforms the point by the pose matrix and attaches the colour, giving the POSITION_COLOR
     * vertex the buffer was begun with.
     */
    private static void vertex(BufferBuilder buffer,Matrix4f pose,float x,float y,float z,int r,int g,int b,int a){
        buffer.addVertex(pose,x,y,z).setColor(r,g,b,a);
    }
}
