// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): text, resolved through I18n when read.
package net.minecraft.network.chat;

import java.util.Arrays;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    String getString();

    MutableComponent m_6881_();

    default FormattedCharSequence m_7532_() {
        return new FormattedCharSequence(getString());
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(() -> text);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(() -> I18n.component(key));
    }

    static MutableComponent m_237110_(String key, Object... args) {
        // Component arguments are flattened to plain text; the game keeps them as components in
        // the translation.
        return new MutableComponent(() -> I18n.component(key, Arrays.stream(args)
            .map(arg -> arg instanceof Component component ? component.getString() : arg).toArray()));
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }
}
