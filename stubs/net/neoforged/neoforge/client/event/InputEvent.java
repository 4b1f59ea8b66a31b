// Stand-in for NeoForge's InputEvent: a key or mouse button the player pressed, by its GLFW code.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    private final int code;
    private final int action;

    private InputEvent(int code, int action) {
        this.code = code;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public static final class Key extends InputEvent {
        public Key(int key, int action) {
            super(key, action);
        }

        public int getKey() {
            return super.code;
        }
    }

    /**
     * Only Post exists here, where NeoForge also has a cancellable MouseButton.Pre.
     */
    public abstract static class MouseButton extends InputEvent {
        private MouseButton(int button, int action) {
            super(button, action);
        }

        public int getButton() {
            return super.code;
        }

        public static final class Post extends MouseButton {
            public Post(int button, int action) {
                super(button, action);
            }
        }
    }
}
