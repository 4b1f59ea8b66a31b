// Stand-in for Minecraft's InputConstants: key names by GLFW key code and mouse button.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Key codes outside the letters, digits, F1 to F12 and the few named keys give UNKNOWN from
 * KEYSYM.getOrCreate in this stub, where Minecraft makes a key for any code.
 */
public final class InputConstants {
    private static final Map<Integer, Key> KEYBOARD = new HashMap<>();
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    public static final Key UNKNOWN = keyboard(GLFW.GLFW_KEY_UNKNOWN, "unknown");

    static {
        for (int code = GLFW.GLFW_KEY_A; code <= GLFW.GLFW_KEY_Z; code++) {
            keyboard(code, String.valueOf((char) Character.toLowerCase(code)));
        }
        for (int code = GLFW.GLFW_KEY_0; code <= GLFW.GLFW_KEY_9; code++) {
            keyboard(code, String.valueOf((char) code));
        }
        for (int number = 1; number <= 12; number++) {
            keyboard(GLFW.GLFW_KEY_F1 + number - 1, "f" + number);
        }
        keyboard(GLFW.GLFW_KEY_SPACE, "space");
        keyboard(GLFW.GLFW_KEY_ESCAPE, "escape");
        keyboard(GLFW.GLFW_KEY_ENTER, "enter");
        keyboard(GLFW.GLFW_KEY_TAB, "tab");
        keyboard(GLFW.GLFW_KEY_BACKSPACE, "backspace");
        keyboard(GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift");
        keyboard(GLFW.GLFW_KEY_LEFT_CONTROL, "left.control");
        keyboard(GLFW.GLFW_KEY_LEFT_ALT, "left.alt");
        for (int button = GLFW.GLFW_MOUSE_BUTTON_LEFT; button <= GLFW.GLFW_MOUSE_BUTTON_MIDDLE; button++) {
            Key key = Type.MOUSE.getOrCreate(button);
            BY_NAME.put(key.getName(), key);
        }
    }

    private InputConstants() {
    }

    private static Key keyboard(int code, String name) {
        Key key = new Key(Type.KEYSYM, code, "key.keyboard." + name);
        KEYBOARD.put(code, key);
        BY_NAME.put(key.getName(), key);
        return key;
    }

    public static Key getKey(String name) {
        Key key = BY_NAME.get(name);
        if (key == null && name.startsWith("key.mouse.")) {
            key = Type.MOUSE.getOrCreate(Integer.parseInt(name.substring("key.mouse.".length())) - 1);
        }
        if (key == null || !key.getName().equals(name)) {
            throw new IllegalArgumentException("Unknown key name: " + name);
        }
        return key;
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYSYM.getOrCreate(event.key());
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        public Key getOrCreate(int code) {
            if (this == KEYSYM) {
                return KEYBOARD.getOrDefault(code, UNKNOWN);
            }
            String button = switch (code) {
                case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "left";
                case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "right";
                case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "middle";
                default -> Integer.toString(code + 1);
            };
            return new Key(MOUSE, code, "key.mouse." + button);
        }
    }

    public record Key(Type type, int value, String name) {
        public String getName() {
            return name;
        }

        public Component getDisplayName() {
            // Prints the name with its prefix cut and upper-cased, so key.keyboard.left.shift
            // reads LEFT.SHIFT, where Minecraft shows a translated or keyboard-layout name.
            return Component.literal(name.replaceFirst("^key\\.(keyboard\\.)?", "").toUpperCase(Locale.ROOT));
        }
    }
}
