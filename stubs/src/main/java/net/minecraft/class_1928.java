// Stand-in for Minecraft 1.21.1 GameRules (class_1928): boolean rules by key, defaults until set.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1928 {
    public static final class_4313<Boolean> RULE_DOBLOCKDROPS = new class_4313<>("doTileDrops", true);

    private final Map<class_4313<?>, Object> values = new HashMap<>();

    public boolean method_8355(class_4313<Boolean> key) {
        return (Boolean) values.getOrDefault(key, key.defaultValue);
    }

    public boolean getBoolean(class_4313<Boolean> key) {
        return method_8355(key);
    }

    /** GameRules.Key: a rule's name and default value. */
    public static final class class_4313<T> {
        private final String id;
        private final T defaultValue;

        public class_4313(String id, T defaultValue) {
            this.id = id;
            this.defaultValue = defaultValue;
        }

        @Override
        public String toString() {
            return id;
        }
    }
}
