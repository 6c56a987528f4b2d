// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a structure type.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
