// Stand-in for Minecraft 1.21.1 Holder (class_6880).
package net.minecraft;

public interface class_6880<T> {
    String method_55840();

    default String getRegisteredName() {
        return method_55840();
    }

    /** Holder.Reference: a value registered under a key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String method_55840() {
            return key.location().toString();
        }
    }
}
