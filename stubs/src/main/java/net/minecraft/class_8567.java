// Stand-in for Minecraft 1.21.1 LootParams (class_8567) with its Builder (class_8568).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class class_8567 {
    private class_8567() {
    }

    /**
     * Only stores values: Minecraft's LootParams builder also has create, which checks the
     * required parameters and builds the LootParams.
     */
    public static class class_8568 {
        private final class_3218 level;
        private final Map<class_169<?>, Object> params = new HashMap<>();

        public class_8568(class_3218 level) {
            this.level = level;
        }

        public class_3218 getLevel() {
            return level;
        }

        public <T> class_8568 withParameter(class_169<T> param, T value) {
            params.put(param, value);
            return this;
        }

        public <T> class_8568 withOptionalParameter(class_169<T> param, T value) {
            if (value == null) {
                params.remove(param);
            } else {
                params.put(param, value);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T method_51876(class_169<T> param) {
            return (T) params.get(param);
        }

        public <T> T getOptionalParameter(class_169<T> param) {
            return method_51876(param);
        }
    }
}
