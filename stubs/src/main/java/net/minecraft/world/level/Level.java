// Stand-in for Minecraft's Level: blocks and block entities by position, and the sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private static final BlockState AIR = new BlockState(new Block());

    public final boolean isClientSide;
    public final List<SoundEvent> playedSounds = new ArrayList<>();
    private final Map<BlockPos, BlockState> states;
    private final Map<BlockPos, BlockEntity> blockEntities;

    public Level() {
        this(false, null);
    }

    protected Level(boolean isClientSide, Level server) {
        this.isClientSide = isClientSide;
        // A client level shares the server's maps and sees each change at once, where Minecraft
        // syncs them over the network.
        this.states = server == null ? new HashMap<>() : server.states;
        this.blockEntities = server == null ? new HashMap<>() : server.blockEntities;
    }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, AIR);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlock(BlockPos pos, BlockState state, BlockEntity blockEntity) {
        states.put(pos, state);
        if (blockEntity == null) blockEntities.remove(pos);
        else blockEntities.put(pos, blockEntity);
    }

    /**
     * Only records the sound, where Minecraft plays it to nearby players.
     */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }
}
