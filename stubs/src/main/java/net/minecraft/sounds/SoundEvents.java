// Stand-in for Minecraft's SoundEvents: the two sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static final Holder<SoundEvent> ARMOR_EQUIP_GOLD = Holder.direct(new SoundEvent("item.armor.equip_gold"));
    public static final SoundEvent COPPER_BULB_TURN_OFF = new SoundEvent("block.copper_bulb.turn_off");
}
