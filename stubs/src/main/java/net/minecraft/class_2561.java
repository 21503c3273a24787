// Stand-in for Minecraft 1.21.1 Component (class_2561): plain text only.
package net.minecraft;

public interface class_2561 {
    static class_5250 literal(String text) {
        return new class_5250(text);
    }

    static class_5250 method_43470(String text) {
        return literal(text);
    }

    /** The text with all appended parts. */
    String getString();
}
