// Stand-in for Forge 47's ForgeConfigSpec: only the members TallaRen uses.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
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
import net.minecraftforge.fml.config.IConfigSpec;

/**
 * The values a mod defines, with their dotted paths, comments and checks. Host: loadFrom(file)
 * writes the defaults to a TOML file when it is missing, reads it, puts each bad or missing value
 * right (ranges are clamped, bad list entries dropped, wrong types replaced by the default) and
 * saves the file when something was put right.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        values.forEach(v -> v.spec = this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Host: reads (and, where needed, writes) the TOML file; after this every value's get() works. */
    public void loadFrom(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // In Forge the spec never opens files itself: the config tracker loads the file and hands
        // its data to the spec, which corrects it; here the spec opens, corrects and saves the
        // file.
        boolean existed = Files.exists(file);
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().onFileNotFound(FileNotFoundAction.CREATE_EMPTY).build()) {
            config.load();
            boolean changed = !existed;
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                Object fixed = value.correct(raw);
                if (!fixed.equals(raw)) {
                    config.set(value.path, fixed);
                    changed = true;
                }
                String comment = value.fileComment();
                if (comment != null && !comment.equals(config.getComment(value.path))) {
                    config.setComment(value.path, comment);
                    changed = true;
                }
                value.loadedValue = fixed;
            }
            if (changed) config.save();
        }
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue, comment, null, raw -> raw instanceof Boolean ? raw : defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, comment, "Range: " + min + " ~ " + max, raw -> {
                if (!(raw instanceof Number n) || n.doubleValue() != n.longValue()) return defaultValue;
                return (int) Math.max(min, Math.min(max, n.longValue()));
            }));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, comment, "Range: " + min + " ~ " + max, raw -> {
                if (!(raw instanceof Number n)) return defaultValue;
                return Math.max(min, Math.min(max, n.doubleValue()));
            }));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            List<? extends T> copy = List.copyOf(defaultValue);
            return add(new ConfigValue<List<? extends T>>(fullPath(path), copy, comment, null, raw -> {
                if (!(raw instanceof List<?> list)) return new ArrayList<>(copy);
                List<Object> kept = new ArrayList<>();
                for (Object element : list) {
                    if (elementValidator.test(element)) kept.add(element);
                }
                return kept;
            }));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> other : values) {
                if (other.getPath().equals(value.getPath())) throw new IllegalArgumentException("Config value " + value.getPath() + " is defined twice");
            }
            values.add(value);
            comment = null;
            return value;
        }

        private static List<String> fullPath(String path) {
            return List.of(path.split("\\."));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final String rangeComment;
        private final Function<Object, Object> corrector;
        private ForgeConfigSpec spec;
        private Object loadedValue;

        ConfigValue(List<String> path, T defaultValue, String comment, String rangeComment, Function<Object, Object> corrector) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.rangeComment = rangeComment;
            this.corrector = corrector;
        }

        public List<String> getPath() {
            return path;
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            // A value never built into a spec also throws IllegalStateException here, whereas
            // Forge fails a not-null check on the spec first.
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("config value read before the config file was loaded");
            }
            return (T) loadedValue;
        }

        Object correct(Object raw) {
            return corrector.apply(raw);
        }

        /** The comment written above the value in the file: the mod's comment, then the range. */
        String fileComment() {
            if (comment == null) return rangeComment;
            return rangeComment == null ? comment : comment + "\n" + rangeComment;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, String comment, String rangeComment, Function<Object, Object> corrector) {
            super(path, defaultValue, comment, rangeComment, corrector);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, String comment, String rangeComment, Function<Object, Object> corrector) {
            super(path, defaultValue, comment, rangeComment, corrector);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, String comment, String rangeComment, Function<Object, Object> corrector) {
            super(path, defaultValue, comment, rangeComment, corrector);
        }
    }
}
