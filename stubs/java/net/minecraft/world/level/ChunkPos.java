// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a chunk's coordinates.
package net.minecraft.world.level;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }
}
