// Stand-in for Minecraft 1.21.1 MutableComponent (class_5250).
package net.minecraft;

public class class_5250 implements class_2561 {
    private final String text;

    class_5250(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by text only, where Minecraft also compares style and siblings.
        return o instanceof class_5250 other && other.text.equals(text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
