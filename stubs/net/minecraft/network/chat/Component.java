// Stand-in for Minecraft's Component: literal or translatable text, resolved through the loaded language files.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final Object[] args;
    private String appended = "";

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component empty() {
        return literal("");
    }

    public Component append(String suffix) {
        appended += suffix;
        return this;
    }

    public String getString() {
        return (args == null ? text : Language.translate(text, args)) + appended;
    }
}
