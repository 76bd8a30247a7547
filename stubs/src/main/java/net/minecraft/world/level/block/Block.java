// Stand-in for Minecraft's Block: a kind of block; what a machine block carries is in Mekanism's stand-ins.
package net.minecraft.world.level.block;

public class Block {
}
