// Stand-in for Minecraft 1.21.1 FurnaceBlock (class_3865); the smoker and blast furnace use it too, with their own block entity type.
package net.minecraft;

import java.util.function.Supplier;

public class class_3865 extends class_2363 {
    private final Supplier<class_2591<class_3866>> type;

    public class_3865(class_4970.class_2251 properties, Supplier<class_2591<class_3866>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return type.get().method_11032(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> asked) {
        return level.field_9236 ? null : method_31618(asked, type.get(), class_2609::serverTick);
    }
}
