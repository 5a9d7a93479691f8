// Stand-in for Minecraft's GameRules: registered rule keys and one set of values per owner.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    /**
     * Every registered rule, by name.
     */
    public static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();

    private final Map<Key<?>, Object> rules = new HashMap<>();

    /**
     * In this stub a name registered twice replaces the earlier key, while Minecraft throws on a
     * duplicate registration.
     */
    public static <T> Key<T> register(String name, Category category, Supplier<T> type) {
        Key<T> key = new Key<>(name, category, type);
        KEYS.put(name, key);
        return key;
    }

    /**
     * A rule not set yet holds its default.
     */
    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.type().get());
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public record Key<T>(String id, Category category, Supplier<T> type) {
    }

    public enum Category {
        MISC
    }

    public static class IntegerValue {
        private int value;

        private IntegerValue(int value) {
            this.value = value;
        }

        public static Supplier<IntegerValue> create(int defaultValue) {
            return () -> new IntegerValue(defaultValue);
        }

        public int get() {
            return value;
        }

        /**
         * This stub only stores the value, while Minecraft's set also takes the server and runs
         * the rule's change callback.
         */
        public void set(int value) {
            this.value = value;
        }
    }
}
