package com.cysaza.mekanism_smart_upgrades.example;

import com.cysaza.mekanism_smart_upgrades.MekanismSmartUpgrades;
import com.cysaza.mekanism_smart_upgrades.client.render.BatchInstallHighlightRenderer;
import com.cysaza.mekanism_smart_upgrades.event.BatchInstallInteractionHandler;
import com.jerry.mekextras.api.tier.AdvancedTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;
import com.jerry.mekextras.common.item.ItemExtraTierInstaller;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mekanism.api.Upgrade;
import mekanism.api.tier.BaseTier;
import mekanism.common.block.attribute.Attribute;
import mekanism.common.block.attribute.AttributeUpgradeable;
import mekanism.common.block.prefab.BlockTile;
import mekanism.common.item.ItemTierInstaller;
import mekanism.common.item.ItemUpgrade;
import mekanism.common.registries.MekanismBlocks;
import mekanism.common.tile.TileEntityBoundingBlock;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The start: does the host's part, and no more. It loads the mod as the loader does on a client,
 * builds a small stand-in world, plays each job by posting the game's events, and prints what the
 * mod did.
 */
public class Example {
    private static final IEventBus GAME_BUS = BusBuilder.builder().build();
    private static final Level LEVEL = new Level();
    private static final ClientLevel CLIENT_LEVEL = new ClientLevel(LEVEL);
    private static final Map<String, BlockPos> MACHINES = new LinkedHashMap<>();
    private static final Vec3 CAMERA = new Vec3(2.5, 1.6, -3);

    public static void main(String[] args) {
        ModList.get().setLoaded(MekanismSmartUpgrades.MODID, "mekanism", "mekanism_extras");
        new MekanismSmartUpgrades(BusBuilder.builder().build(), new ModContainer());
        for (Class<?> subscriber : List.of(BatchInstallInteractionHandler.class, BatchInstallHighlightRenderer.class)) {
            if (List.of(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) {
                GAME_BUS.register(subscriber);
                System.out.println("registered on the game bus: " + subscriber.getSimpleName());
            }
        }

        // Row z=0: machines that take upgrades, M a two-block multiblock, F already full, then a
        // plain block with D behind it. Rows z=2 and z=4 are for the tier installers.
        BlockPos m = machine("M", 1, 0, null);
        machine("A", 0, 0, null);
        LEVEL.setBlock(m.above(1), new BlockState(MekanismBlocks.BOUNDING_BLOCK.value()), new TileEntityBoundingBlock(m));
        ((TileEntityMekanism) LEVEL.getBlockEntity(machine("F", 2, 0, null))).getComponent().addUpgrades(Upgrade.SPEED, 8);
        machine("C", 3, 0, null);
        LEVEL.setBlock(new BlockPos(4, 0, 0), new BlockState(new Block()), null);
        machine("D", 5, 0, null);
        BlockPos t1 = machine("T1", 0, 2, BaseTier.BASIC, new AttributeUpgradeable());
        machine("T2", 1, 2, BaseTier.BASIC, new AttributeUpgradeable());
        machine("T3", 2, 2, BaseTier.ELITE, new AttributeUpgradeable());
        machine("T4", 3, 2, BaseTier.BASIC, new AttributeUpgradeable());
        BlockPos e1 = machine("E1", 0, 4, AdvancedTier.ABSOLUTE, new ExtraAttributeUpgradeable());
        machine("E2", 1, 4, AdvancedTier.ABSOLUTE, new ExtraAttributeUpgradeable());
        machine("E3", 2, 4, AdvancedTier.SUPREME, new ExtraAttributeUpgradeable());

        click("single click on A with 10 speed upgrades", new ItemStack(new ItemUpgrade(Upgrade.SPEED), 10), MACHINES.get("A"), false);
        click("sneaking click on M's bounding block with 20 speed upgrades", new ItemStack(new ItemUpgrade(Upgrade.SPEED), 20), m.above(1), true);
        click("single click on the full machine F", new ItemStack(new ItemUpgrade(Upgrade.SPEED), 5), MACHINES.get("F"), false);
        click("sneaking click on T1 with 5 basic-to-advanced installers", new ItemStack(new ItemTierInstaller(BaseTier.BASIC, BaseTier.ADVANCED), 5), t1, true);
        click("sneaking click on E1 with 4 absolute-to-supreme installers", new ItemStack(new ItemExtraTierInstaller(AdvancedTier.ABSOLUTE, AdvancedTier.SUPREME), 4), e1, true);

        frame("looking at A with energy upgrades", MACHINES.get("A"), false);
        frame("sneaking, looking at A with energy upgrades", MACHINES.get("A"), true);
    }

    private static BlockPos machine(String name, int x, int z, Object tier, Attribute... attributes) {
        BlockPos pos = new BlockPos(x, 0, z);
        LEVEL.setBlock(pos, new BlockState(new BlockTile(tier, attributes)), new TileEntityMekanism(Upgrade.SPEED, Upgrade.ENERGY));
        MACHINES.put(name, pos);
        return pos;
    }

    /** Posts the click as the game does, on the client and then on the server, and prints the outcome. */
    private static void click(String what, ItemStack stack, BlockPos pos, boolean sneaking) {
        System.out.println("\n== " + what);
        for (Player player : List.of(new LocalPlayer(CLIENT_LEVEL), new Player(LEVEL))) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            player.shiftKeyDown = sneaking;
            LEVEL.playedSounds.clear();
            var event = GAME_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, Direction.UP));
            System.out.printf("%s: cancelled %s, action bar \"%s\", sounds %s, stack left %d%n",
                    player.level().isClientSide ? "client" : "server", event.isCanceled(),
                    player.actionBar == null ? "" : player.actionBar.getString(), LEVEL.playedSounds, stack.getCount());
        }
        StringBuilder machines = new StringBuilder("machines:");
        MACHINES.forEach((name, machinePos) -> {
            Object tier = ((BlockTile) LEVEL.getBlockState(machinePos).block()).tier;
            int speed = ((TileEntityMekanism) LEVEL.getBlockEntity(machinePos)).getComponent().getUpgrades(Upgrade.SPEED);
            machines.append(' ').append(name).append('=').append(tier == null ? "speed " + speed : tier);
        });
        System.out.println(machines);
    }

    /** Plays one client frame looking at {@code looked} and prints what the highlight drew. */
    private static void frame(String what, BlockPos looked, boolean sneaking) {
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(CLIENT_LEVEL);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new ItemUpgrade(Upgrade.ENERGY), 16));
        mc.player.shiftKeyDown = sneaking;
        mc.level = CLIENT_LEVEL;
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(looked), Direction.UP, looked, false);
        GAME_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera(CAMERA)));
        List<MeshData.Vertex> vertices = BufferUploader.lastDrawn.vertices();
        StringBuilder boxes = new StringBuilder();
        // Each box is 288 vertices; its first is the box's lowest corner, 0.04 outside the block.
        for (int i = 0; i < vertices.size(); i += 288) {
            var corner = vertices.get(i).position();
            boxes.append(String.format(" (%d,%d,%d)", Math.round(corner.x + CAMERA.x + 0.04),
                    Math.round(corner.y + CAMERA.y + 0.04), Math.round(corner.z + CAMERA.z + 0.04)));
        }
        System.out.printf("%n== %s%nhighlight: %d boxes, %d vertices, colour #%08X, at%s%n", what,
                vertices.size() / 288, vertices.size(), vertices.get(0).argb(), boxes);
    }
}
