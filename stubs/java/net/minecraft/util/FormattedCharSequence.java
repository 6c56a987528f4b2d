// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): one line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
