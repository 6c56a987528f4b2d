// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): one placed structure.
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    private final BoundingBox boundingBox;

    public StructureStart(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox m_73601_() {
        return boundingBox;
    }
}
