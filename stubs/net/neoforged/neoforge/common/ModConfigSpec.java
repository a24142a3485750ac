// Stand-in for NeoForge's ModConfigSpec (the host is not served here): the TOML file is read and
// written by night-config; missing or invalid values are replaced by their defaults.
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file (none counts as empty), corrects it and writes it back with the comments. */
    public void load(Path file) {
        try (CommentedFileConfig loaded = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().build()) {
            loaded.load();
            for (ConfigValue<?> value : values) {
                if (!value.validator.test(loaded.get(value.path))) {
                    loaded.set(value.path, value.defaultValue);
                }
                loaded.setComment(value.path, value.comment);
            }
            loaded.save();
            config = CommentedConfig.copy(loaded);
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> sections = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * Unlike NeoForge, a pending comment is not given to the pushed section here; it stays for
         * the next value defined.
         */
        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.remove(sections.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(), path, defaultValue, defaultValue.getClass()::isInstance);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, defaultValue, Boolean.class::isInstance);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), path, defaultValue, value -> value instanceof Integer i && i >= min && i <= max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), path, defaultValue, value -> value instanceof Double d && d >= min && d <= max);
        }

        /**
         * The new-element supplier is ignored in this stub, whereas NeoForge keeps it so the
         * config screen can add list entries.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), path, defaultValue,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        private <T, V extends ConfigValue<T>> V add(V value, String path, T defaultValue, Predicate<Object> validator) {
            ConfigValue<T> entry = value;
            List<String> fullPath = new ArrayList<>(sections);
            fullPath.add(path);
            entry.path = String.join(".", fullPath);
            entry.defaultValue = defaultValue;
            entry.validator = validator;
            entry.comment = comment;
            comment = null;
            values.add(entry);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(value -> value.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private ModConfigSpec spec;
        private String path;
        private T defaultValue;
        private Predicate<Object> validator;
        private String comment;

        @Override
        public T get() {
            if (spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return spec.config.get(path);
        }

        /** Changes the loaded value in memory, as the host's config screen does before it saves. */
        public void set(T value) {
            spec.config.set(path, value);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
    }

    public static final class IntValue extends ConfigValue<Integer> {
    }

    public static final class DoubleValue extends ConfigValue<Double> {
    }
}
