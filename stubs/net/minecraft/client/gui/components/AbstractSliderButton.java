// Stand-in for Minecraft's AbstractSliderButton: takes its value from the mouse's x across its width.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX) {
        // Minecraft measures from x + 4 over width - 8 and updates the message.
        value = Math.clamp((mouseX - x) / (width - 1), 0.0D, 1.0D);
        applyValue();
    }

    @Override
    public void onDrag(double mouseX) {
        onClick(mouseX);
    }
}
