// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): narration is not spoken here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
