// Stand-in for NeoForge's RegisterKeyMappingsEvent: adds the mod's controls to the game's options.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public final class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void registerCategory(KeyMapping.Category category) {
        options.categories.add(category);
    }

    public void register(KeyMapping mapping) {
        options.keyMappings.add(mapping);
    }
}
