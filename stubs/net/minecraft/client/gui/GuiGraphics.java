// Stand-in for Minecraft's GuiGraphics: prints each fill and text at its position after the pose, with its ARGB colour.
package net.minecraft.client.gui;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public final class GuiGraphics {
    private final PrintStream out;
    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphics(PrintStream out, int width, int height) {
        this.out = out;
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        out.printf("fill %s %s #%08x%n", position(x1, y1), position(x2, y2), color);
    }

    /**
     * Font and shadow are ignored, and the text is printed with its posed position and colour, not
     * drawn.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        out.printf("text %s #%08x %s%n", position(x, y), color, text);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    private String position(int x, int y) {
        Vector2f position = pose.transformPosition(x, y, new Vector2f());
        return Math.round(position.x) + "," + Math.round(position.y);
    }
}
