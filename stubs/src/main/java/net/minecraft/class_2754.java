// Stand-in for Minecraft 1.21.1 EnumProperty (class_2754).
package net.minecraft;

import java.util.List;
import java.util.Locale;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Class<T> valueClass, List<T> values) {
        super(name, valueClass);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> valueClass) {
        return new class_2754<>(name, valueClass, List.of(valueClass.getEnumConstants()));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // Lowercase constant names are a stub fallback; Minecraft requires StringRepresentable
        // values.
        return value instanceof class_3542 named ? named.method_15434() : value.name().toLowerCase(Locale.ROOT);
    }
}
