// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): prints what is drawn, one line each,
// instead of drawing pixels; nothing outside the scissor area is printed.
package net.minecraft.client.gui;

import java.io.PrintStream;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final int LINE_HEIGHT = 9;
    private final PrintStream out;
    private int[] scissor;

    public GuiGraphics(PrintStream out) {
        this.out = out;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        if (scissor != null) {
            x1 = Math.max(x1, scissor[0]);
            y1 = Math.max(y1, scissor[1]);
            x2 = Math.min(x2, scissor[2]);
            y2 = Math.min(y2, scissor[3]);
        }
        if (x1 < x2 && y1 < y2) {
            out.printf("fill %d %d %d %d #%08X%n", x1, y1, x2, y2, color);
        }
    }

    /**
     * Replaces the single area here, while the game's GuiGraphics pushes onto a stack that nests
     * areas; m_280618_ then clears it entirely instead of restoring an outer area.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void m_280618_() {
        scissor = null;
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280488_(font, text.getString(), x, y, color);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280488_(font, text.text(), x, y, color);
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        if (scissor == null || (y + LINE_HEIGHT > scissor[1] && y < scissor[3])) {
            out.printf("text %d %d #%08X %s%n", x, y, color, text);
        }
        return x + font.m_92895_(text);
    }
}
