// Stand-in for NeoForge's ModConfigSpec: the keys, comments, defaults and ranges of a config, loaded from TOML with night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

public class ModConfigSpec {
    /**
     * The values, in the order they were defined.
     */
    public final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads each value from the file; a missing one, one of the wrong type or one out of its range
     * takes its default. Then writes the file back with every key, its comment and its value.
     */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) {
                value.load(config);
            }
            config.save();
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final String comment;
        private final T defaultValue;
        /**
         * Gives the value a raw file entry stands for, or null when the entry is not valid.
         */
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(String path, String comment, T defaultValue, Function<Object, T> reader) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.reader = reader;
            this.value = defaultValue;
        }

        public String getPath() {
            return path;
        }

        /**
         * Before load, this stub gives the default, while NeoForge's get throws
         * IllegalStateException if the config is not loaded yet.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        private void load(CommentedFileConfig config) {
            T read = reader.apply(config.get(path));
            // In this stub an out-of-range number falls back to the default, while NeoForge clamps
            // it to the nearest bound.
            value = read == null ? defaultValue : read;
            config.set(path, value instanceof Enum<?> constant ? constant.name() : value);
            config.setComment(path, comment);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, String comment, double defaultValue, double min, double max) {
            super(path, comment + "\nRange: " + min + " ~ " + max, defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, String comment, int defaultValue, int min, int max) {
            super(path, comment + "\nRange: " + min + " ~ " + max, defaultValue,
                    raw -> raw instanceof Integer n && n >= min && n <= max ? n : null);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, String comment, E defaultValue) {
            // In this stub a name must match in exact case, while NeoForge's defineEnum reads enum
            // names ignoring case.
            super(path, comment + "\nAllowed Values: " + Arrays.toString(defaultValue.getDeclaringClass().getEnumConstants()), defaultValue,
                    raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                            .filter(constant -> constant.name().equals(raw)).findFirst().orElse(null));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();

        /**
         * Adds a line to the comment of the next value defined.
         */
        public Builder comment(String line) {
            comment.add(line);
            return this;
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, takeComment(), defaultValue, min, max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, takeComment(), defaultValue, min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, takeComment(), defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(path, takeComment(), defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private String takeComment() {
            String text = String.join("\n", comment);
            comment.clear();
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
