// Stand-in for Minecraft 1.21.1 EntityType (class_1299): an id, the size, and how to create one.
package net.minecraft;

import java.util.function.BiFunction;

public class class_1299<T extends class_1297> {
    /**
     * ITEM has no factory here, so create gives null for it, whereas Minecraft's create makes an
     * item entity.
     */
    public static final class_1299<class_1542> ITEM = new class_1299<>("minecraft:item", class_4048.scalable(0.25F, 0.25F));
    public static final class_1299<class_1657> PLAYER = new class_1299<>("minecraft:player", class_4048.scalable(0.6F, 1.8F));
    public static final class_1299<class_1429> COW = new class_1299<>("minecraft:cow", class_4048.scalable(0.9F, 1.4F), class_1429::new);
    public static final class_1299<class_1429> SHEEP = new class_1299<>("minecraft:sheep", class_4048.scalable(0.9F, 1.3F), class_1429::new);
    public static final class_1299<class_1429> PIG = new class_1299<>("minecraft:pig", class_4048.scalable(0.9F, 0.9F), class_1429::new);
    public static final class_1299<class_1429> CHICKEN = new class_1299<>("minecraft:chicken", class_4048.scalable(0.4F, 0.7F), class_1429::new);

    private final String id;
    private final class_4048 dimensions;
    private final BiFunction<class_1299<T>, class_1937, T> factory;

    public class_1299(String id, class_4048 dimensions) {
        this(id, dimensions, null);
    }

    public class_1299(String id, class_4048 dimensions, BiFunction<class_1299<T>, class_1937, T> factory) {
        this.id = id;
        this.dimensions = dimensions;
        this.factory = factory;
    }

    public class_4048 getDimensions() {
        return dimensions;
    }

    /** A new entity of this type in the level (not yet added), or null for types made otherwise. */
    public T create(class_1937 level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return id;
    }
}
