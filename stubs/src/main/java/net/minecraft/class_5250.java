// Stand-in for Minecraft 1.21.1 MutableComponent (class_5250).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text) {
        this.text = text;
    }

    public class_5250 append(class_2561 part) {
        siblings.add(part);
        return this;
    }

    public class_5250 append(String part) {
        return append(class_2561.literal(part));
    }

    @Override
    public String getString() {
        StringBuilder all = new StringBuilder(text);
        for (class_2561 part : siblings) all.append(part.getString());
        return all.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other && other.text.equals(text) && other.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return text.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
