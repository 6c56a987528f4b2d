// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a registry of ids and values.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    /** Registers the value under the id, unless the id is taken; returns the id's value. */
    public T register(ResourceLocation id, T value) {
        return entries.computeIfAbsent(id, key -> value);
    }

    public ResourceLocation m_7981_(T value) {
        return entries.entrySet().stream().filter(entry -> entry.getValue() == value)
            .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    @Override
    public Stream<Holder.Reference<T>> m_214062_() {
        return entries.entrySet().stream()
            .map(entry -> new Holder.Reference<>(new ResourceKey<>(entry.getKey()), entry.getValue()));
    }
}
