// Stand-in for Minecraft 1.21.1 LootContextParam (class_169).
package net.minecraft;

public class class_169<T> {
    /**
     * This is a plain string here, whereas Minecraft names a param by a ResourceLocation.
     */
    private final String name;

    public class_169(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "<parameter " + name + ">";
    }
}
