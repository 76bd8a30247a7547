/*
 * Runs the mod once outside the game. It marks the mods as loaded, builds the mod on its own mod
 * bus, and registers the client-side subscriber classes on a separate game bus. It then lays out
 * machines in LEVEL and replays clicks and one render frame by posting events on that bus. Each
 * click is posted twice with one shared stack, first for a client player and then for a server
 * player. After the clicks it prints every machine's tier or speed count. The frame sets the
 * Minecraft instance's player, level and hit result, posts a render stage event and reads the mesh
 * the uploader kept.
 */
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
import net.minecraft.world.item.Item;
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
    /**
     * Game events are posted here, and the subscriber classes are registered here. This is apart
     * from the mod bus handed to the mod's constructor.
     */
    private static final IEventBus GAME_BUS = BusBuilder.builder().build();
    private static final Level LEVEL = new Level();
    /**
     * Built from LEVEL, so the client player, the server player and the frame all see the same
     * blocks and upgrade counts.
     */
    private static final ClientLevel CLIENT_LEVEL = new ClientLevel(LEVEL);
    /**
     * Insertion order is kept so the machine summary after each click prints in the order the
     * machines were placed.
     */
    private static final Map<String, BlockPos> MACHINES = new LinkedHashMap<>();

    public static void main(String[] args) {
        // The mods are marked loaded before the mod is constructed, in the order a loader would do
        // it.
        ModList.get().setLoaded(MekanismSmartUpgrades.MODID, "mekanism", "mekanism_extras");
        new MekanismSmartUpgrades(BusBuilder.builder().build(), new ModContainer());
        for (Class<?> subscriber : List.of(BatchInstallInteractionHandler.class, BatchInstallHighlightRenderer.class)) {
            // A subscriber whose annotation leaves out Dist.CLIENT is skipped, as a client loader
            // would skip it.
            if (List.of(subscriber.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.CLIENT)) {
                GAME_BUS.register(subscriber);
            }
        }

        // Row z=0 takes upgrades: M has a bounding block on top, F is full, a plain block stands
        // between C and D. Rows z=2 and z=4 are for the tier installers.
        BlockPos a = machine("A", 0, 0, null), m = machine("M", 1, 0, null), f = machine("F", 2, 0, null);
        // The bounding block's entity points back at M, so a click on the block above M is
        // resolved to M itself.
        LEVEL.setBlock(m.above(1), new BlockState(MekanismBlocks.BOUNDING_BLOCK.value()), new TileEntityBoundingBlock(m));
        ((TileEntityMekanism) LEVEL.getBlockEntity(f)).getComponent().addUpgrades(Upgrade.SPEED, 8);
        machine("C", 3, 0, null);
        LEVEL.setBlock(new BlockPos(4, 0, 0), new BlockState(new Block()), null);
        machine("D", 5, 0, null);
        // Indexed by x. T0, T1 and T3 are BASIC, so a basic-to-advanced installer can act on them,
        // while T2 at ELITE is not at that from-tier.
        BaseTier[] baseTiers = {BaseTier.BASIC, BaseTier.BASIC, BaseTier.ELITE, BaseTier.BASIC};
        // E0 and E1 match the absolute-to-supreme installer; E2 is already SUPREME.
        AdvancedTier[] advancedTiers = {AdvancedTier.ABSOLUTE, AdvancedTier.ABSOLUTE, AdvancedTier.SUPREME};
        for (int x = 0; x < 4; x++) machine("T" + x, x, 2, baseTiers[x], new AttributeUpgradeable());
        for (int x = 0; x < 3; x++) machine("E" + x, x, 4, advancedTiers[x], new ExtraAttributeUpgradeable());

        // A holds at most 8, so from 10 the server pass takes 8 and leaves 2. A is full for the
        // later clicks.
        click("single click on A with 10 speed upgrades", new ItemUpgrade(Upgrade.SPEED), 10, a, false);
        // A is now full and F was filled above, so only M and C take upgrades, 8 each, leaving 4
        // of 20. D is cut off by the plain block at x=4.
        click("sneaking click on M's bounding block with 20 speed upgrades", new ItemUpgrade(Upgrade.SPEED), 20, m.above(1), true);
        // F is full, so nothing is taken: the server plays the fail sound and all 5 stay in the
        // stack.
        click("single click on the full machine F", new ItemUpgrade(Upgrade.SPEED), 5, f, false);
        // T0, T1 and T3 go to ADVANCED and T2 stays ELITE, so 3 of the 5 installers are used and 2
        // remain.
        click("sneaking click on T0 with basic-to-advanced installers", new ItemTierInstaller(BaseTier.BASIC, BaseTier.ADVANCED), 5, MACHINES.get("T0"), true);
        // E0 and E1 go to SUPREME and E2 is skipped, leaving 2 of 4.
        click("sneaking click on E0 with absolute-to-supreme installers", new ItemExtraTierInstaller(AdvancedTier.ABSOLUTE, AdvancedTier.SUPREME), 4, MACHINES.get("E0"), true);
        // A has no energy upgrades, so single mode outlines just A: one box, 288 vertices.
        frame("looking at A with energy upgrades", a, false);
        frame("sneaking, looking at A with energy upgrades", a, true);
    }

    /**
     * Row z=0 passes no tier and no attributes; a null tier makes the summary print the speed
     * count instead. Each block entity accepts speed and energy upgrades.
     */
    private static BlockPos machine(String name, int x, int z, Object tier, Attribute... attributes) {
        BlockPos pos = new BlockPos(x, 0, z);
        LEVEL.setBlock(pos, new BlockState(new BlockTile(tier, attributes)), new TileEntityMekanism(Upgrade.SPEED, Upgrade.ENERGY));
        MACHINES.put(name, pos);
        return pos;
    }

    /** Posts the click as the game does, on the client and then on the server, and prints the outcome. */
    private static void click(String what, Item item, int count, BlockPos pos, boolean sneaking) {
        System.out.println("\n== " + what);
        ItemStack stack = new ItemStack(item, count);
        // The same stack goes to both players, so the server pass starts from whatever the client
        // pass left. A client-side click is cancelled but takes nothing.
        for (Player player : List.of(new LocalPlayer(CLIENT_LEVEL), new Player(LEVEL))) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            player.shiftKeyDown = sneaking;
            // Cleared per player, so each printed line lists only the sounds of that pass.
            LEVEL.playedSounds.clear();
            var event = GAME_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, Direction.UP));
            System.out.printf("%s: cancelled %s, action bar \"%s\", sounds %s, stack left %d%n",
                    player.level().isClientSide ? "client" : "server", event.isCanceled(),
                    player.actionBar == null ? "" : player.actionBar.getString(), LEVEL.playedSounds, stack.getCount());
        }
        StringBuilder machines = new StringBuilder("machines:");
        MACHINES.forEach((name, machine) -> {
            // Row z=0 machines carry a null tier, so they fall through to their speed count.
            Object tier = ((BlockTile) LEVEL.getBlockState(machine).block()).tier;
            int speed = ((TileEntityMekanism) LEVEL.getBlockEntity(machine)).getComponent().getUpgrades(Upgrade.SPEED);
            machines.append(' ').append(name).append('=').append(tier == null ? "speed " + speed : tier);
        });
        System.out.println(machines);
    }

    /** Plays one client frame and prints what the highlight drew. */
    private static void frame(String what, BlockPos looked, boolean sneaking) {
        Minecraft mc = Minecraft.getInstance();
        mc.player = new LocalPlayer(CLIENT_LEVEL);
        mc.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(new ItemUpgrade(Upgrade.ENERGY), 16));
        mc.player.shiftKeyDown = sneaking;
        // The player, level and hit result are set on the shared Minecraft instance before the
        // render event is posted.
        mc.level = CLIENT_LEVEL;
        mc.hitResult = new BlockHitResult(Vec3.atCenterOf(looked), Direction.UP, looked, false);
        // The highlight draws at the AFTER_PARTICLES stage; the camera sits at the world origin.
        GAME_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera(new Vec3(0, 0, 0))));
        List<MeshData.Vertex> vertices = BufferUploader.lastDrawn.vertices();
        // Each box is 12 edge bars of 6 quads: 288 vertices.
        System.out.printf("%n== %s%nhighlight: %d boxes, %d vertices, colour #%08X%n", what,
                vertices.size() / 288, vertices.size(), vertices.get(0).argb());
    }
}
