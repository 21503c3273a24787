// Stand-in for Minecraft 1.21.1 LevelReader (class_4538), with the LevelHeightAccessor and CollisionGetter members the project calls.
package net.minecraft;

public interface class_4538 extends class_1922 {
    class_5455 method_30349();

    boolean method_22347(class_2338 pos);

    boolean method_31606(class_2338 pos);

    /** CollisionGetter.collidesWithSuffocatingBlock: some block's collision shape overlaps the box. */
    boolean method_39454(class_1297 entity, class_238 box);

    /** CollisionGetter.noCollision: no block's collision shape overlaps the box. */
    boolean noCollision(class_1297 entity, class_238 box);

    default class_5455 registryAccess() {
        return method_30349();
    }

    default boolean isOutsideBuildHeight(class_2338 pos) {
        return method_31606(pos);
    }
}
