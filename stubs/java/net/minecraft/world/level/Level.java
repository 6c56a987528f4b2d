// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a dimension whose chunks are loaded on demand.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    /** hasChunk: whether the chunk is loaded. */
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunks.containsKey(key(chunkX, chunkZ));
    }

    /** getChunk: loads the chunk when it is not loaded yet. */
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(key(chunkX, chunkZ), key -> new LevelChunk());
    }

    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }
}
