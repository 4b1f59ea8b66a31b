// Stand-in for Minecraft's Language: the en_us.json files of minecraft and of each loaded mod, read with Gson.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    private Language() {
    }

    public static void load(String namespace) {
        try (InputStream stream = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (stream != null) {
                JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(entry -> TRANSLATIONS.put(entry.getKey(), entry.getValue().getAsString()));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static String translate(String key, Object... args) {
        String pattern = TRANSLATIONS.getOrDefault(key, key);
        Object[] values = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            values[index] = args[index] instanceof Component component ? component.getString() : args[index];
        }
        try {
            // String.format is used, with the raw pattern on a format error, where Minecraft's
            // translations handle only %s, numbered %n$s and %%.
            return String.format(Locale.ROOT, pattern, values);
        } catch (IllegalFormatException ignored) {
            return pattern;
        }
    }
}
