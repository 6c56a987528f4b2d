// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a server and its dimensions.
package net.minecraft.server;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels;

    public MinecraftServer(Map<ResourceKey<Level>, ServerLevel> levels) {
        this.levels = levels;
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }
}
