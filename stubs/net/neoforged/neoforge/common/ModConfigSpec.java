// Stand-in for NeoForge's ModConfigSpec: typed, commented values bound to a TOML file through night-config.
// A missing or invalid value reads as its default, and a list element its validator refuses is dropped.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Called directly with a path here, where in NeoForge the spec is registered on the
     * ModContainer and the loader opens and corrects the file.
     */
    public void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        if (Files.exists(path)) {
            file.load();
        }
        values.forEach(value -> value.bind(file));
        file.save();
    }

    public void save() {
        file.save();
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            @SuppressWarnings("unchecked")
            Function<Object, List<? extends T>> reader = raw -> raw instanceof List<?> list
                    ? list.stream().filter(elementValidator).map(element -> (T) element).toList()
                    : null;
            return add(new ConfigValue<>(path, defaultValue, reader));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, raw -> raw instanceof Integer value && value >= min && value <= max
                    ? value : null));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, raw -> raw instanceof Number number
                    && number.doubleValue() >= min && number.doubleValue() <= max ? number.doubleValue() : null));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, defaultValue, raw -> {
                for (E constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                    if (constant.name().equals(raw)) {
                        return constant;
                    }
                }
                return null;
            }));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, raw -> raw instanceof Boolean value ? value : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final Function<Object, T> reader;
        String comment;
        private CommentedConfig config;
        private T value;

        ConfigValue(String path, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        void bind(CommentedConfig config) {
            this.config = config;
            T read = reader.apply(config.get(path));
            set(read == null ? defaultValue : read);
            if (comment != null) {
                config.setComment(path, comment);
            }
        }

        @Override
        public T get() {
            // Gives null before load has bound the value, where NeoForge's get throws
            // IllegalStateException while the config is not loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
            config.set(path, value instanceof Enum<?> constant ? constant.name() : value);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer defaultValue, Function<Object, Integer> reader) {
            super(path, defaultValue, reader);
        }

        public int getAsInt() {
            return get();
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double defaultValue, Function<Object, Double> reader) {
            super(path, defaultValue, reader);
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue, Function<Object, E> reader) {
            super(path, defaultValue, reader);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean defaultValue, Function<Object, Boolean> reader) {
            super(path, defaultValue, reader);
        }
    }
}
