// Stand-in for Minecraft's StringWidget: a label that draws its message.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class StringWidget extends AbstractWidget {
    /**
     * The font is ignored here. Minecraft's StringWidget keeps it for drawing.
     */
    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
    }

    @Override
    public void render(GuiGraphics graphics, Font font) {
        graphics.drawString(font, getMessage(), x, y, 0xFFFFFFFF, true);
    }
}
