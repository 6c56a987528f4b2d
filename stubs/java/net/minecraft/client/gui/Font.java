// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): every character is 6 pixels wide.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHARACTER_WIDTH = 6;

    /**
     * Counts every char, so a § formatting code and its letter add 12 pixels here, while the
     * game's Font gives them no width.
     */
    public int m_92895_(String text) {
        return text.length() * CHARACTER_WIDTH;
    }

    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(text.text());
    }

    /** Word-wraps to lines no wider than maxWidth; a longer word is broken. */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        int maxCharacters = Math.max(1, maxWidth / CHARACTER_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ", -1)) {
            if (line.length() > 0 && line.length() + 1 + word.length() > maxCharacters) {
                lines.add(new FormattedCharSequence(line.toString()));
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            while (line.length() > maxCharacters) {
                lines.add(new FormattedCharSequence(line.substring(0, maxCharacters)));
                line.delete(0, maxCharacters);
            }
        }
        if (line.length() > 0) {
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
