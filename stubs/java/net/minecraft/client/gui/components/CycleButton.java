// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): "Label: value"; a click moves to the next value.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends Button {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueText;
    private final OnValueChange<T> onValueChange;
    private int index;

    private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
                        Function<T, Component> valueText, OnValueChange<T> onValueChange) {
        super(x, y, width, height, label(name, valueText.apply(value)), button -> { }, f_252438_);
        this.name = name;
        this.values = values;
        this.valueText = valueText;
        this.onValueChange = onValueChange;
        this.index = values.indexOf(value);
    }

    private static Component label(Component name, Component value) {
        return name.m_6881_().m_130946_(": ").m_7220_(value);
    }

    @Override
    public void m_5691_() {
        // Always steps forward here; the game's CycleButton steps backward when Shift is held.
        index = Math.floorMod(index + 1, values.size());
        T value = values.get(index);
        m_93666_(label(name, valueText.apply(value)));
        onValueChange.m_168965_(this, value);
    }

    public static Builder<Boolean> m_168916_(boolean initialValue) {
        return new Builder<Boolean>(value -> Component.m_237115_(value ? "options.on" : "options.off"))
            .m_168961_(true, false)
            .m_168948_(initialValue);
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueText) {
        return new Builder<>(valueText);
    }

    public interface OnValueChange<T> {
        void m_168965_(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueText;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueText) {
            this.valueText = valueText;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            T value = initialValue != null ? initialValue : values.get(0);
            return new CycleButton<>(x, y, width, height, name, values, value, valueText, onValueChange);
        }
    }
}
