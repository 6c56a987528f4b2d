// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a box of blocks, its bounds inclusive.
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
    private final int minX;
    private final int minZ;
    private final int maxX;
    private final int maxZ;

    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxZ = maxZ;
    }

    public int m_162395_() {
        return minX;
    }

    public int m_162398_() {
        return minZ;
    }

    public int m_162399_() {
        return maxX;
    }

    public int m_162401_() {
        return maxZ;
    }
}
