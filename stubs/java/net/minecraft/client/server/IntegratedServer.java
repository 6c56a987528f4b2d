// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): the single-player server.
package net.minecraft.client.server;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Map<ResourceKey<Level>, ServerLevel> levels) {
        super(levels);
    }
}
