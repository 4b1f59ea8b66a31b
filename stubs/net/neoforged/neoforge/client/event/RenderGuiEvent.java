// Stand-in for NeoForge's RenderGuiEvent: posted after the game's HUD is drawn in a frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    public static final class Post extends RenderGuiEvent {
        private final GuiGraphics graphics;

        public Post(GuiGraphics graphics) {
            this.graphics = graphics;
        }

        public GuiGraphics getGuiGraphics() {
            return graphics;
        }
    }
}
