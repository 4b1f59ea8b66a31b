// Stand-in for Minecraft's game client: the open screen, the player, input, ticks and frames on a 640x360 GUI.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.PrintStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.EventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import org.lwjgl.glfw.GLFW;

public final class Minecraft {
    public static final int GUI_WIDTH = 640;
    public static final int GUI_HEIGHT = 360;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final EventBus eventBus = new EventBus();
    public final PrintStream out;
    public LocalPlayer player;
    public Screen screen;

    public Minecraft(PrintStream out) {
        this.out = out;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Unlike Minecraft, the screen being replaced gets no removed call here.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /**
     * Posts only ClientTickEvent.Post, where NeoForge also posts ClientTickEvent.Pre and Minecraft
     * ticks the world, player and open screen.
     */
    public void tick() {
        eventBus.post(new ClientTickEvent.Post());
    }

    public void pressKey(InputConstants.Key key) {
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key.value()));
        } else {
            clickKeyMappings(key);
            if (key.value() == GLFW.GLFW_KEY_F1) {
                options.hideGui = !options.hideGui;
            }
        }
        eventBus.post(new InputEvent.Key(key.value(), GLFW.GLFW_PRESS));
    }

    public void pressMouse(int button, double x, double y) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (screen != null) {
            Screen clicked = screen;
            clicked.mouseClicked(event, false);
            clicked.mouseReleased(event);
        } else {
            clickKeyMappings(InputConstants.Type.MOUSE.getOrCreate(button));
        }
        eventBus.post(new InputEvent.MouseButton.Post(button, GLFW.GLFW_PRESS));
    }

    public void drag(double fromX, double fromY, double toX, double toY) {
        Screen dragged = screen;
        if (dragged != null && dragged.mouseClicked(new MouseButtonEvent(fromX, fromY, GLFW.GLFW_MOUSE_BUTTON_LEFT), false)) {
            MouseButtonEvent end = new MouseButtonEvent(toX, toY, GLFW.GLFW_MOUSE_BUTTON_LEFT);
            dragged.mouseDragged(end, toX - fromX, toY - fromY);
            dragged.mouseReleased(end);
        }
    }

    public void type(String text) {
        if (screen != null) {
            text.chars().forEach(character -> screen.charTyped((char) character));
        }
    }

    public void render() {
        out.println("-- frame --");
        GuiGraphics graphics = new GuiGraphics(out, GUI_WIDTH, GUI_HEIGHT);
        eventBus.post(new RenderGuiEvent.Post(graphics));
        if (screen != null) {
            screen.render(graphics, 0, 0, 0.0F);
        }
    }

    private void clickKeyMappings(InputConstants.Key key) {
        options.keyMappings.stream().filter(mapping -> mapping.getKey().equals(key)).forEach(KeyMapping::click);
    }
}
