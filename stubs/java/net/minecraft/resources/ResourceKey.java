// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): the key of a registry entry.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public ResourceLocation m_135782_() {
        return location;
    }
}
