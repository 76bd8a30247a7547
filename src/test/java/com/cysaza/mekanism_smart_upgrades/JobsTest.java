/*
 * Checks each job of the mod by posting RightClickBlock and RenderLevelStageEvent on one static
 * bus that has both subscriber classes registered. Every test gets a new Level, server Player and
 * client viewer, because JUnit makes a new instance for each test method. Clicks are checked
 * through stack counts, upgrade counts, tiers, played sounds and the action bar text and colour.
 * The highlight is checked by recovering block positions from the mesh the uploader kept. The bus
 * and its subscribers outlive each test, so clearHighlight looks at nothing first to empty the
 * highlight's cache.
 */
package com.cysaza.mekanism_smart_upgrades;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.mekanism_smart_upgrades.client.render.BatchInstallHighlightRenderer;
import com.cysaza.mekanism_smart_upgrades.event.BatchInstallInteractionHandler;
import com.jerry.mekextras.api.tier.AdvancedTier;
import com.jerry.mekextras.common.block.attribute.ExtraAttributeUpgradeable;
import com.jerry.mekextras.common.item.ItemExtraTierInstaller;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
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
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.RightClickBlock;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each job of the mod, and the rules they rest on, through the mod's classes on a real event bus. */
class JobsTest {
    /**
     * Static and registered once, so any state the subscribers hold carries from one test to the
     * next.
     */
    private static final IEventBus GAME_BUS = BusBuilder.builder().build();
    /**
     * Arguments are machine count, item name and items consumed. For example, one machine given 8
     * speed upgrades reads "Installed into 1 machine(s): upgrade.mekanism.speed, 8 consumed".
     */
    private static final String SUCCESS = "Installed into %s machine(s): %s, %s consumed";
    private static final Vec3 CAMERA = new Vec3(0, 0, 0);
    /**
     * This item is neither an upgrade nor an installer, so the mod should ignore clicks with it
     * and draw no highlight for it.
     */
    private static final ItemStack STICK = new ItemStack(new Item("stick"), 1);

    static {
        ModList.get().setLoaded("mekanism", "mekanism_extras");
        // Both classes are registered whatever their Dist, unlike the client-only filter in
        // Example.
        GAME_BUS.register(BatchInstallInteractionHandler.class);
        GAME_BUS.register(BatchInstallHighlightRenderer.class);
    }

    private final Level level = new Level();
    private final Player player = new Player(level);
    /**
     * The viewer's ClientLevel is built from the same level, so the highlight sees machines placed
     * and filled through level.
     */
    private final LocalPlayer viewer = new LocalPlayer(new ClientLevel(level));

    @BeforeEach
    void clearHighlight() {
        // A frame with no hit result clears the highlight cache, as
        // highlightFollowsTheHeldItemAndClearsItsCache checks.
        look(null);
    }

    @Test
    void j1LoaderFindsTheModAndItsSubscribers() throws IOException {
        try (InputStream in = getClass().getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            String modId = MekanismSmartUpgrades.class.getAnnotation(Mod.class).value();
            // Reads the packaged mods.toml and needs modId on the line right after [[mods]],
            // matching the @Mod value.
            assertTrue(new String(in.readAllBytes()).contains("[[mods]]\nmodId=\"" + modId + "\""));
        }
        // The highlight renderer is client-only, while the interaction handler also runs on a
        // dedicated server.
        assertArrayEquals(new Dist[]{Dist.CLIENT}, BatchInstallHighlightRenderer.class.getAnnotation(EventBusSubscriber.class).value());
        assertTrue(List.of(BatchInstallInteractionHandler.class.getAnnotation(EventBusSubscriber.class).value()).contains(Dist.DEDICATED_SERVER));
    }

    @Test
    void j2SingleClickFillsOneMachine() {
        // The action bar text is read from the mod's lang file with its arguments (J8).
        BlockPos a = machine(0, 0, null), b = machine(1, 0, null);
        ItemStack stack = upgrades(Upgrade.SPEED, 10);
        assertTrue(click(stack, a, false).isCanceled());
        // A holds at most 8, so 8 of the 10 go in, B next to it is untouched and 2 stay in the
        // stack.
        assertEquals(List.of(8, 0, 2), List.of(speed(a), speed(b), stack.getCount()));
        assertEquals(List.of(SoundEvents.ARMOR_EQUIP_GOLD.value()), level.playedSounds);
        assertEquals(String.format(SUCCESS, 1, "upgrade.mekanism.speed", 8), player.actionBar.getString());
        // The item name argument carries the upgrade's colour: SPEED's red (255,56,56) packs to
        // 0xFF3838.
        assertEquals(Upgrade.SPEED.getColor().getPackedColor(), itemNameColor());
    }

    @Test
    void j3SneakingClickFillsConnectedMachinesUntilTheStackRunsOut() {
        BlockPos a = machine(0, 0, null), b = machine(1, 0, null), c = machine(2, 0, null);
        ItemStack stack = upgrades(Upgrade.SPEED, 20);
        click(stack, a, true);
        // 20 fills A and B with 8 each, and C gets only the 4 that remain.
        assertEquals(List.of(8, 8, 4, 0), List.of(speed(a), speed(b), speed(c), stack.getCount()));
        assertEquals(String.format(SUCCESS, 3, "upgrade.mekanism.speed", 20), player.actionBar.getString());
    }

    @Test
    void j4MekanismInstallerUpgradesTheMachine() {
        BlockPos a = machine(0, 0, BaseTier.BASIC, new AttributeUpgradeable());
        ItemStack stack = new ItemStack(new ItemTierInstaller(BaseTier.BASIC, BaseTier.ADVANCED), 2);
        click(stack, a, false);
        // One installer upgrades the one machine, so the stack drops from 2 to 1.
        assertEquals(List.of(BaseTier.ADVANCED, 1), List.of(tier(a), stack.getCount()));
        assertEquals(String.format(SUCCESS, 1, "advanced_tier_installer", 1), player.actionBar.getString());
    }

    @Test
    void j5ExtrasInstallerUpgradesTheMachine() {
        BlockPos a = machine(0, 0, AdvancedTier.ABSOLUTE, new ExtraAttributeUpgradeable());
        ItemStack stack = new ItemStack(new ItemExtraTierInstaller(AdvancedTier.ABSOLUTE, AdvancedTier.SUPREME), 1);
        click(stack, a, false);
        assertEquals(List.of(AdvancedTier.SUPREME, 0), List.of(tier(a), stack.getCount()));
        int[] rgb = AdvancedTier.SUPREME.getRgbCode();
        // The name is coloured with the to-tier: SUPREME (255,128,106) packs to 0xFF0000 | 0x8000
        // | 0x6A = 0xFF806A.
        assertEquals(rgb[0] << 16 | rgb[1] << 8 | rgb[2], itemNameColor());
    }

    @Test
    void j6NothingTakenPlaysTheFailSound() {
        BlockPos a = machine(0, 0, null);
        fill(a, Upgrade.SPEED);
        ItemStack stack = upgrades(Upgrade.SPEED, 3);
        click(stack, a, false);
        // A holds the maximum of 8 speed upgrades, so nothing is taken and the fail sound plays
        // instead of the equip sound.
        assertEquals(List.of(SoundEvents.COPPER_BULB_TURN_OFF), level.playedSounds);
        assertEquals("No machine here could take this item", player.actionBar.getString());
        assertEquals(3, stack.getCount());
    }

    @Test
    void j7HighlightOutlinesWhatTheItemWouldReach() {
        BlockPos a = machine(0, 0, null), b = machine(1, 0, null);
        viewer.setItemInHand(InteractionHand.MAIN_HAND, upgrades(Upgrade.ENERGY, 1));
        assertEquals(List.of(a), look(a));
        // One box is 12 bars of 6 quads of 4 vertices, which is 288 vertices.
        assertEquals(288, BufferUploader.lastDrawn.vertices().size());
        assertTrue(BufferUploader.lastDrawn.vertices().stream().allMatch(v -> v.argb() == argbOf(Upgrade.ENERGY)));
        viewer.shiftKeyDown = true;
        // Sneaking switches to batch mode, which adds the connected machine B.
        assertEquals(List.of(a, b), look(a));
        // From a camera 100 blocks away a mesh is still drawn, but it holds no box.
        assertEquals(List.of(), look(a, Stage.AFTER_PARTICLES, new Vec3(100, 0, 0)));
        // At any stage other than AFTER_PARTICLES nothing is drawn, so look gives null.
        assertNull(look(a, Stage.AFTER_SKY, CAMERA));
    }

    @Test
    void clicksThatAreNotTheModsAreLeftAlone() {
        BlockPos a = machine(0, 0, null), plain = new BlockPos(5, 0, 0), energyOnly = new BlockPos(6, 0, 0);
        level.setBlock(plain, new BlockState(new Block()), null);
        level.setBlock(energyOnly, new BlockState(new BlockTile(null)), new TileEntityMekanism(Upgrade.ENERGY));
        player.setItemInHand(InteractionHand.OFF_HAND, upgrades(Upgrade.SPEED, 8));
        // The off hand holds 8 speed upgrades, but an off-hand click is left uncancelled.
        assertFalse(GAME_BUS.post(new RightClickBlock(player, InteractionHand.OFF_HAND, a, Direction.UP)).isCanceled());
        assertFalse(click(ItemStack.EMPTY, a, false).isCanceled());
        assertFalse(click(STICK, a, false).isCanceled());
        assertFalse(click(upgrades(Upgrade.SPEED, 8), plain, true).isCanceled());
        // This block entity accepts only energy upgrades, so a speed upgrade click passes through.
        assertFalse(click(upgrades(Upgrade.SPEED, 8), energyOnly, false).isCanceled());
        ItemStack stack = upgrades(Upgrade.SPEED, 8);
        viewer.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // A client-side click is cancelled yet changes nothing: no upgrade moves, no message is
        // shown and no sound plays.
        assertTrue(GAME_BUS.post(new RightClickBlock(viewer, InteractionHand.MAIN_HAND, a, Direction.UP)).isCanceled());
        assertEquals(List.of(0, 8), List.of(speed(a), stack.getCount()));
        assertNull(viewer.actionBar);
        assertTrue(level.playedSounds.isEmpty());
    }

    @Test
    void batchSearchFollowsMachinesWithinItsRadius() {
        // Machines fill x=0 to x=17 in one row.
        for (int x = 0; x <= 17; x++) machine(x, 0, null);
        BlockPos start = new BlockPos(0, 0, 0), outOfRadius = new BlockPos(17, 0, 0), behindPlain = machine(0, 2, null);
        level.setBlock(start.above(1), new BlockState(MekanismBlocks.BOUNDING_BLOCK.value()), new TileEntityBoundingBlock(start));
        level.setBlock(new BlockPos(0, 0, 1), new BlockState(new Block()), null);
        fill(new BlockPos(2, 0, 0), Upgrade.SPEED);
        ItemStack stack = upgrades(Upgrade.SPEED, 200);
        click(stack, start.above(1), true);
        // The part above the start is the start machine again; the full machine at x=2 passes the
        // search on; x=17 is 17 steps out; the plain block hides the machine behind it.
        assertEquals(String.format(SUCCESS, 16, "upgrade.mekanism.speed", 128), player.actionBar.getString());
        assertEquals(List.of(8, 8, 0, 0, 72), List.of(speed(start), speed(new BlockPos(16, 0, 0)), speed(outOfRadius), speed(behindPlain), stack.getCount()));
        // In creative mode the single click below fills x=17 with 8 while the stack stays at 72,
        // and the message reports 0 consumed.
        player.creative = true;
        click(stack, outOfRadius, false);
        assertEquals(List.of(8, 72), List.of(speed(outOfRadius), stack.getCount()));
        assertEquals(String.format(SUCCESS, 1, "upgrade.mekanism.speed", 0), player.actionBar.getString());
    }

    @Test
    void installersSkipMachinesNotAtTheirFromTier() {
        List<Object> base = List.of(BaseTier.BASIC, BaseTier.ELITE, BaseTier.ADVANCED, BaseTier.BASIC);
        List<Object> advanced = List.of(AdvancedTier.ABSOLUTE, AdvancedTier.COSMIC, AdvancedTier.SUPREME, AdvancedTier.ABSOLUTE);
        for (int x = 0; x < 4; x++) {
            machine(x, 0, base.get(x), new AttributeUpgradeable());
            machine(x, 2, advanced.get(x), new ExtraAttributeUpgradeable());
        }
        ItemStack mekanism = new ItemStack(new ItemTierInstaller(BaseTier.BASIC, BaseTier.ADVANCED), 9);
        // A single click on the ELITE machine, which is not at the installer's from-tier, is left
        // uncancelled.
        assertFalse(click(mekanism, new BlockPos(1, 0, 0), false).isCanceled());
        click(mekanism, new BlockPos(0, 0, 0), true);
        // The batch from x=0 passes through the ELITE and ADVANCED machines and reaches x=3. Only
        // the two BASIC ones are upgraded, so 9 becomes 7.
        assertEquals(List.of(BaseTier.ADVANCED, BaseTier.ELITE, BaseTier.ADVANCED, BaseTier.ADVANCED, 7), tiersAndStack(0, mekanism));
        // The item name takes the to-tier's colour, ADVANCED's.
        assertEquals(BaseTier.ADVANCED.getPackedColor(), itemNameColor());
        ItemStack extras = new ItemStack(new ItemExtraTierInstaller(AdvancedTier.ABSOLUTE, AdvancedTier.SUPREME), 9);
        assertFalse(click(extras, new BlockPos(1, 0, 2), false).isCanceled());
        click(extras, new BlockPos(0, 0, 2), true);
        // The same rule holds for the extras installer: only the two ABSOLUTE machines move to
        // SUPREME, and COSMIC and SUPREME are passed over.
        assertEquals(List.of(AdvancedTier.SUPREME, AdvancedTier.COSMIC, AdvancedTier.SUPREME, AdvancedTier.SUPREME, 7), tiersAndStack(2, extras));
    }

    @Test
    void highlightFollowsTheHeldItemAndClearsItsCache() {
        BlockPos a = machine(0, 0, null), b = machine(1, 0, null);
        fill(a, Upgrade.SPEED);
        viewer.setItemInHand(InteractionHand.MAIN_HAND, upgrades(Upgrade.SPEED, 8));
        viewer.setItemInHand(InteractionHand.OFF_HAND, upgrades(Upgrade.ENERGY, 8));
        // The main hand comes first, and single mode outlines a machine even when it is full.
        assertEquals(List.of(a), look(a));
        // The colour is SPEED's, so the main-hand stack was the one used.
        assertEquals(argbOf(Upgrade.SPEED), BufferUploader.lastDrawn.vertices().get(0).argb());
        viewer.setItemInHand(InteractionHand.MAIN_HAND, STICK);
        viewer.shiftKeyDown = true;
        assertEquals(List.of(a, b), look(a));
        // The main hand now holds a stick, so the off-hand energy upgrades are used. Sneaking adds
        // B.
        assertEquals(argbOf(Upgrade.ENERGY), BufferUploader.lastDrawn.vertices().get(0).argb());
        // Holding nothing fitting, or looking at no block, clears the cache, so the next look sees
        // a machine filled since; batch mode leaves full machines out.
        viewer.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        // The off hand is empty too, so nothing is drawn and the cache is cleared.
        assertNull(look(a));
        fill(b, Upgrade.ENERGY);
        viewer.setItemInHand(InteractionHand.OFF_HAND, upgrades(Upgrade.ENERGY, 8));
        // B was filled with energy upgrades after the cache was cleared, so batch mode now leaves
        // it out.
        assertEquals(List.of(a), look(a));
        // No block is looked at: nothing is drawn and the cache is cleared again.
        assertNull(look(null));
        fill(a, Upgrade.ENERGY);
        // A is now full of energy upgrades as well, so batch mode finds no machine and draws
        // nothing.
        assertNull(look(a));
    }

    private BlockPos machine(int x, int z, Object tier, Attribute... attributes) {
        BlockPos pos = new BlockPos(x, 0, z);
        // Every test machine accepts speed and energy upgrades. Tier and attributes decide whether
        // an installer can act on it.
        level.setBlock(pos, new BlockState(new BlockTile(tier, attributes)), new TileEntityMekanism(Upgrade.SPEED, Upgrade.ENERGY));
        return pos;
    }

    /**
     * Fills to the upgrade's max, which is 8 for both kinds here.
     */
    private void fill(BlockPos pos, Upgrade upgrade) {
        ((TileEntityMekanism) level.getBlockEntity(pos)).getComponent().addUpgrades(upgrade, upgrade.getMax());
    }

    private int speed(BlockPos pos) {
        return ((TileEntityMekanism) level.getBlockEntity(pos)).getComponent().getUpgrades(Upgrade.SPEED);
    }

    private Object tier(BlockPos pos) {
        return ((BlockTile) level.getBlockState(pos).block()).tier;
    }

    private List<Object> tiersAndStack(int z, ItemStack stack) {
        List<Object> found = new ArrayList<>();
        for (int x = 0; x < 4; x++) found.add(tier(new BlockPos(x, 0, z)));
        found.add(stack.getCount());
        return found;
    }

    private Integer itemNameColor() {
        // In the success message, argument 1 is the item name as a Component, coloured by the
        // item.
        return ((Component) player.actionBar.getArgs()[1]).getColor();
    }

    private static int argbOf(Upgrade upgrade) {
        // Alpha 200 goes in the top byte. For SPEED (red 255,56,56) that gives 0xC8000000 |
        // 0xFF3838 = 0xC8FF3838.
        return 200 << 24 | upgrade.getColor().getPackedColor();
    }

    private static ItemStack upgrades(Upgrade upgrade, int count) {
        return new ItemStack(new ItemUpgrade(upgrade), count);
    }

    private RightClickBlock click(ItemStack stack, BlockPos pos, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.shiftKeyDown = sneaking;
        // Always posts for the server-side player and main hand, so the click is one the mod acts
        // on. The event is returned so a test can check isCanceled.
        return GAME_BUS.post(new RightClickBlock(player, InteractionHand.MAIN_HAND, pos, Direction.UP));
    }

    private List<BlockPos> look(BlockPos pos) {
        return look(pos, Stage.AFTER_PARTICLES, CAMERA);
    }

    /** Plays one frame looking at {@code pos}; gives the blocks outlined, or null when nothing was drawn. */
    private List<BlockPos> look(BlockPos pos, Stage stage, Vec3 camera) {
        Minecraft mc = Minecraft.getInstance();
        mc.player = viewer;
        mc.level = (ClientLevel) viewer.level();
        mc.hitResult = pos == null ? null : new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        // Reset so that a null afterwards means this frame drew nothing, and not a mesh left over
        // from an earlier frame.
        BufferUploader.lastDrawn = null;
        GAME_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Camera(camera)));
        if (BufferUploader.lastDrawn == null) return null;
        List<BlockPos> outlined = new ArrayList<>();
        // A box is 288 vertices; the first is its lowest corner, 0.04 outside the block.
        for (int i = 0; i < BufferUploader.lastDrawn.vertices().size(); i += 288) {
            var corner = BufferUploader.lastDrawn.vertices().get(i).position();
            // Adding 0.04 and rounding undoes the offset. For example, B at (1,0,0) has its first
            // corner at (0.96,-0.04,-0.04), which rounds back to (1,0,0). This holds with the
            // camera at the origin.
            outlined.add(new BlockPos(Math.round(corner.x + 0.04f), Math.round(corner.y + 0.04f), Math.round(corner.z + 0.04f)));
        }
        return outlined;
    }
}
