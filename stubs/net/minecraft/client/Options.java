// Stand-in for Minecraft's Options: the hidden-GUI toggle and the controls the mods registered.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public final class Options {
    public boolean hideGui;
    public final List<KeyMapping.Category> categories = new ArrayList<>();
    public final List<KeyMapping> keyMappings = new ArrayList<>();

    public KeyMapping keyMapping(String name) {
        return keyMappings.stream().filter(mapping -> mapping.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown key mapping: " + name));
    }
}
