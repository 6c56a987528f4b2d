// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a loaded chunk and the structures that start in it.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class LevelChunk {
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    public Map<Structure, StructureStart> m_6633_() {
        return Collections.unmodifiableMap(starts);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
    }
}
