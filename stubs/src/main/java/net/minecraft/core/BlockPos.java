// Stand-in for Minecraft's BlockPos: a block position with its neighbours and distances.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int x, int y, int z) {
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos above(int distance) {
        return new BlockPos(x, y + distance, z);
    }

    public BlockPos relative(Direction direction) {
        return new BlockPos(x + direction.stepX, y + direction.stepY, z + direction.stepZ);
    }

    public int distManhattan(BlockPos other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) + Math.abs(z - other.z);
    }

    public boolean closerToCenterThan(Vec3 position, double distance) {
        double dx = x + 0.5 - position.x, dy = y + 0.5 - position.y, dz = z + 0.5 - position.z;
        return dx * dx + dy * dy + dz * dz < distance * distance;
    }
}
