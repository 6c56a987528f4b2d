// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): text colours.
package net.minecraft;

public enum ChatFormatting {
    RED, GREEN, YELLOW
}
