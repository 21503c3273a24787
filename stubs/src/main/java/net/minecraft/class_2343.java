// Stand-in for Minecraft 1.21.1 EntityBlock (class_2343).
package net.minecraft;

/**
 * EntityBlock's getListener default, for game-event listeners, is absent here.
 */
public interface class_2343 {
    class_2586 method_10123(class_2338 pos, class_2680 state);

    default class_2586 newBlockEntity(class_2338 pos, class_2680 state) {
        return method_10123(pos, state);
    }

    default <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        return null;
    }

    default <T extends class_2586> class_5558<T> getTicker(class_1937 level, class_2680 state, class_2591<T> type) {
        return method_31645(level, state, type);
    }
}
