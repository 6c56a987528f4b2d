// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): the player, standing in one chunk.
package net.minecraft.client.player;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LocalPlayer {
    private final Level level;
    private final ChunkPos chunkPosition;

    public LocalPlayer(Level level, ChunkPos chunkPosition) {
        this.level = level;
        this.chunkPosition = chunkPosition;
    }

    public Level m_9236_() {
        return level;
    }

    public ChunkPos m_146902_() {
        return chunkPosition;
    }
}
