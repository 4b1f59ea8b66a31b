// Stand-in for Minecraft's CycleButton: steps to its next value on a click and shows "Name: Value".
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public final class CycleButton<T> extends AbstractWidget {
    private final List<T> values;
    private final Function<T, Component> valueName;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component name, Builder<T> builder, OnValueChange<T> onValueChange) {
        super(x, y, width, height, name);
        this.values = builder.values;
        this.valueName = builder.valueName;
        this.value = builder.initialValue;
        this.onValueChange = onValueChange;
    }

    public static <T> Builder<T> builder(Function<T, Component> valueName, T initialValue) {
        return new Builder<>(valueName, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return builder((Boolean on) -> Component.translatable(on ? "options.on" : "options.off"), initialValue)
                .withValues(true, false);
    }

    @Override
    public Component getMessage() {
        return Component.literal(super.getMessage().getString() + ": " + valueName.apply(value).getString());
    }

    @Override
    public void onClick(double mouseX) {
        // Always steps forward, where Minecraft steps back when Shift is held.
        value = values.get((values.indexOf(value) + 1) % values.size());
        onValueChange.onValueChange(this, value);
    }

    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueName;
        private final T initialValue;
        private List<T> values;

        private Builder(Function<T, Component> valueName, T initialValue) {
            this.valueName = valueName;
            this.initialValue = initialValue;
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        /**
         * Nothing checks that withValues was called, unlike Minecraft, whose create throws
         * IllegalStateException without values.
         */
        public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, name, this, onValueChange);
        }
    }
}
