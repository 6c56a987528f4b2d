// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a view of a registry's entries.
package net.minecraft.core;

import java.util.stream.Stream;

public interface HolderLookup {
    interface RegistryLookup<T> {
        Stream<Holder.Reference<T>> m_214062_();
    }
}
