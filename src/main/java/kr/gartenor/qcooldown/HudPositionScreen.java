/*
 * Shows a full-screen editor in which the user drags a scaled preview of the cooldown overlay to
 * choose its position. The position is kept as percentages of the free space (screen size minus
 * preview size), so 0 sets the preview flush with the left or top edge and 100 flush with the
 * right or bottom edge. A left press on the preview starts a drag and records the grab offset,
 * drags convert the cursor position back into percentages, and release ends the drag. Done hands
 * the percentages to the consumer and reopens the parent, while Cancel and onClose reopen the
 * parent without calling it.
 */
package kr.gartenor.qcooldown;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

final class HudPositionScreen extends Screen {
    private static final int PREVIEW_WIDTH = 148;
    private static final int PREVIEW_HEIGHT = 24;

    private final Screen parent;
    private final BiConsumer<Double, Double> positionConsumer;
    /**
     * Derived once from uiSize with the same formula as the overlay config, so the preview matches
     * the configured size.
     */
    private final float scale;
    private final int opacity;
    private double xPercent;
    private double yPercent;
    private boolean dragging;
    /**
     * Offset from the preview's top-left corner to the grab point, so the preview does not jump to
     * put its corner under the cursor.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    HudPositionScreen(
            Screen parent,
            double xPercent,
            double yPercent,
            int uiSize,
            int opacity,
            BiConsumer<Double, Double> positionConsumer
    ) {
        super(Component.translatable("qcooldown.hudEditor.title"));
        this.parent = parent;
        this.xPercent = Math.clamp(xPercent, 0, 100);
        this.yPercent = Math.clamp(yPercent, 0, 100);
        this.scale = CooldownConfig.uiScale(uiSize);
        this.opacity = opacity;
        this.positionConsumer = positionConsumer;
    }

    @Override
    protected void init() {
        // Three 100-pixel buttons with 4-pixel gaps, centred: -154 to -54, -50 to 50, and 54 to
        // 154 around the middle, 28 pixels above the bottom.
        int buttonY = height - 28;
        addRenderableWidget(Button.builder(Component.translatable("qcooldown.hudEditor.center"), button -> {
            xPercent = 50;
            yPercent = 50;
        }).bounds(width / 2 - 154, buttonY, 100, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> applyAndClose())
                .bounds(width / 2 - 50, buttonY, 100, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, button -> onClose())
                .bounds(width / 2 + 54, buttonY, 100, 20).build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first, so a press on a button never starts a drag.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT || !isOverPreview(event.x(), event.y())) {
            return false;
        }
        dragging = true;
        dragOffsetX = event.x() - previewX();
        dragOffsetY = event.y() - previewY();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            updatePosition(event.x() - dragOffsetX, event.y() - dragOffsetY);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (dragging && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    /**
     * Turns a top-left pixel position into percentages; for example, width 400 and scale 0.65 give
     * a preview width of 96 and a maxX of 304, so x=152 becomes 50%. When the preview fills the
     * screen, max is 0 and the percent is set to 0 to avoid dividing by zero.
     */
    private void updatePosition(double x, double y) {
        double maxX = maxPreviewX();
        double maxY = maxPreviewY();
        double clampedX = Math.clamp(x, 0, maxX);
        double clampedY = Math.clamp(y, 0, maxY);
        xPercent = maxX <= 0 ? 0 : clampedX / maxX * 100;
        yPercent = maxY <= 0 ? 0 : clampedY / maxY * 100;
    }

    private boolean isOverPreview(double mouseX, double mouseY) {
        int x = previewX();
        int y = previewY();
        // Bounds are inclusive on all sides, using the rounded scaled size.
        return mouseX >= x && mouseX <= x + scaledPreviewWidth()
                && mouseY >= y && mouseY <= y + scaledPreviewHeight();
    }

    /**
     * Inverse of updatePosition, rounded to whole pixels.
     */
    private int previewX() {
        return (int) Math.round(maxPreviewX() * xPercent / 100);
    }

    private int previewY() {
        return (int) Math.round(maxPreviewY() * yPercent / 100);
    }

    private int maxPreviewX() {
        return Math.max(0, width - scaledPreviewWidth());
    }

    private int maxPreviewY() {
        return Math.max(0, height - scaledPreviewHeight());
    }

    private int scaledPreviewWidth() {
        return Math.round(PREVIEW_WIDTH * scale);
    }

    private int scaledPreviewHeight() {
        return Math.round(PREVIEW_HEIGHT * scale);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Translucent backdrop drawn first, so the preview and widgets appear on top of it.
        graphics.fill(0, 0, width, height, 0xC0101010);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFFFF);
        graphics.drawCenteredString(font, Component.translatable("qcooldown.hudEditor.help"), width / 2, 24, 0xFFAAAAAA);

        // Preview content is drawn in unscaled coordinates under a translate-and-scale, and the
        // matrix is popped before super.render so the buttons are not scaled.
        graphics.pose().pushMatrix();
        graphics.pose().translate(previewX(), previewY());
        graphics.pose().scale(scale);
        int panelColor = withOpacity(0xFF000000);
        int accentColor = withOpacity(0xFF35D07F);
        int textColor = withOpacity(0xFFFFFFFF);
        graphics.fill(0, 0, PREVIEW_WIDTH, PREVIEW_HEIGHT, panelColor);
        graphics.fill(0, 0, 3, PREVIEW_HEIGHT, accentColor);
        graphics.drawString(font, Component.translatable("qcooldown.hudEditor.preview"), 8, 4, textColor, true);
        Component timer = Component.translatable("overlay.qcooldown.cooldown", "12.3");
        graphics.drawString(font, timer, PREVIEW_WIDTH - font.width(timer) - 6, 4, accentColor, true);
        graphics.fill(8, 17, PREVIEW_WIDTH - 6, 20, withOpacity(0xFF303030));
        // Fixed sample progress: a shorter accent bar drawn over the grey track.
        graphics.fill(8, 17, PREVIEW_WIDTH - 56, 20, accentColor);
        graphics.pose().popMatrix();

        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private int withOpacity(int color) {
        // Do not allow the opacity editor itself to make the preview impossible to use.
        int previewOpacity = Math.max(opacity, 20);
        // For example, opacity 72 gives round(183.6) = 184, and opacity 5 is raised to 20, giving
        // 51; that alpha then replaces the colour's top byte.
        int alpha = Math.clamp(Math.round(255 * previewOpacity / 100F), 0, 255);
        return alpha << 24 | color & 0x00FFFFFF;
    }

    private void applyAndClose() {
        // The consumer runs before the screen switches, so the parent sees the new values when it
        // is shown again.
        positionConsumer.accept(xPercent, yPercent);
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
