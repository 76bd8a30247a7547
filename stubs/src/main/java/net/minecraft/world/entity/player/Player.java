// Stand-in for Minecraft's Player: hands, sneaking, creative, level and the last action-bar text.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player {
    private final Level level;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    public boolean shiftKeyDown;
    public boolean creative;
    public Component actionBar;

    public Player(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isCreative() {
        return creative;
    }

    /**
     * A message not meant for the action bar is dropped here, where Minecraft shows it in chat.
     */
    public void displayClientMessage(Component message, boolean onActionBar) {
        if (onActionBar) actionBar = message;
    }
}
