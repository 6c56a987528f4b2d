// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): a text box; typing appends, Backspace
// (259) deletes the last character, and every change calls the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Only visibility is checked here; the game's EditBox also needs focus and editability,
        // and inserts at its cursor rather than appending.
        if (!f_93624_ || codePoint < ' ' || codePoint == 127 || codePoint == '§') {
            return false;
        }
        if (value.length() < maxLength) {
            value += codePoint;
            changed();
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Any key but Backspace is refused here, so arrows, Delete and Ctrl shortcuts do nothing,
        // unlike the game's EditBox.
        if (!f_93624_ || keyCode != 259) {
            return false;
        }
        if (!value.isEmpty()) {
            value = value.substring(0, value.length() - 1);
            changed();
        }
        return true;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + m_5711_(), m_252907_() + m_93694_(), 0xFF000000);
        graphics.m_280488_(font, value, m_252754_() + 4, m_252907_() + (m_93694_() - 8) / 2, 0xFFE0E0E0);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
